/*
 * Wraps the caller's listener during RewardManager.initialize. On success it stores the encrypted
 * flag "1" in the manager's preferences, which lets later initialize calls skip the server step,
 * and it hands the UDID to the caller. On failure it removes that flag, so the next initialize
 * runs the full sequence again.
 */
package jp.valdelix.sdk.applist;

import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.cache.CryptoUtil;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

final class RewardInitCallback extends ResultListener
{
    private RewardManager manager;
    private ResultListener callback;
    
    RewardInitCallback(RewardManager manager, ResultListener callback)
    {
        this.manager  = manager;
        this.callback = callback;
    }
    
    @Override
    public final void onSuccess(Object result)
    {
        // 初期化完了フラグをセットする。
        String encodedFlg = CryptoUtil.encrypt("RewardInitializedFlg", "1");
        manager.preferences.put(RewardConstants.getInitializedFlagKey(), encodedFlg);
        
        SdkLog.debug("########## reward initialize finished. ##########");
        
        // コンプリートを呼ぶ。
        if (callback != null) callback.onSuccess(AppConfig.getUdid());
    }

    @Override
    public final void  onError(Throwable e)
    {
    	// 何らかのエラーで失敗してしまったので、初期化済みフラグを外す。
        manager.preferences.remove(RewardConstants.getInitializedFlagKey());
        
        SdkLog.debug("### failed to post application install.");
        if (callback != null) callback.onError(e);
    }
}
