/*
 * Final step after the L14 and L15 loads succeed. It loads lottery data, starts the poster image
 * and video part downloads, then marks the recommendation data as loaded. The constructor's core
 * argument is not kept.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.video.RecommendAdManager;

/**
 * recommend_l14,recommend_l15のsuccessコールバック.
 */
final class RecommendSuccessCallback extends ResultListener {

    /**
     * コンストラクタ.
     * @param core recommended api client
     */
    RecommendSuccessCallback(RecommendNetworkCore core) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object result) {
        SdkLog.debug("########## L-14 L-15 Success ##########");
        try {
            RecommendAdManager.loadLotteryData();
            RecommendAdManager.downloadVideoPosterImages();
            RecommendAdManager.downloadVideoParts();
            // setLoaded runs only when the three calls before it do not throw. An exception skips
            // it and is only logged.
            RecommendAdManager.setLoaded();
        } catch (Exception ex) {
            SdkLog.error(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        // Errors are logged and go no further.
        SdkLog.error(error);
    }
}
