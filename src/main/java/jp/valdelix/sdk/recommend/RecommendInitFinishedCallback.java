/*
 * Final step of RecommendNetworkCore.initialize when a request was needed: success stores an
 * encrypted "1" under the initialized-flag key in the core's preferences and returns the UDID to
 * the caller; failure is logged and forwarded.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.cache.CryptoUtil;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

final class RecommendInitFinishedCallback extends ResultListener {

    private ResultListener callback;
    private RecommendNetworkCore recommendCore;

    RecommendInitFinishedCallback(RecommendNetworkCore recommendCore, ResultListener callback) {

        super();
        this.recommendCore = recommendCore;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object arg0) {

        // RecommendNetworkCore.initialize decrypts this entry and skips the request on later runs
        // when it reads "1" and a UDID exists.
        recommendCore.preferences.put(RecommendConfig.getInitializedFlagKey(),
                CryptoUtil.encrypt("RecommendInitializedFlg", "1"));
        SdkLog.debug("########## recommend initialize finished. ##########");
        if (callback != null) {
            callback.onSuccess(AppConfig.getUdid());
        }
    }

    @Override
    public void onError(Throwable error) {

        SdkLog.debug("### failed to postInstallApplication.");
        if (callback != null) {
            callback.onError(error);
        }
    }
}
