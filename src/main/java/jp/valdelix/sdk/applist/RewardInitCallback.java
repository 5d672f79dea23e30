package jp.valdelix.sdk.applist;

import jp.valdelix.sdk.common.SdkEnvironment;
import jp.valdelix.sdk.common.cache.CryptoUtil;
import jp.valdelix.sdk.common.cache.LogUtil;
import jp.valdelix.sdk.common.net.ResultCallback;

/**
 * Wraps the caller's listener so that the initialized flag is persisted on success and removed on
 * failure.
 */
final class RewardInitCallback extends ResultCallback
{
    private RewardManager manager;
    private ResultCallback callback;
    
    RewardInitCallback(RewardManager manager, ResultCallback callback)
    {
        this.manager  = manager;
        this.callback = callback;
    }
    
    @Override
    public final void onSuccess(Object result)
    {
        // 初期化完了フラグをセットする。
        String encodedFlg = CryptoUtil.encrypt("RewardInitializedFlg", "1");
        // The flag is written before the caller is notified, so a re-entrant initialize sees
        // itself as done.
        manager.storage.put(RewardConstants.getInitializedFlagKey(), encodedFlg);
        
        LogUtil.debug("########## reward initialize finished. ##########");
        
        // コンプリートを呼ぶ。
        if (callback != null) callback.onSuccess(SdkEnvironment.getUdid());
    }

    @Override
    public final void  onFailure(Throwable e)
    {
    	// 何らかのエラーで失敗してしまったので、初期化済みフラグを外す。
        manager.storage.remove(RewardConstants.getInitializedFlagKey());
        
        LogUtil.debug("### failed to post application install.");
        if (callback != null) callback.onFailure(e);
    }
}
