package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.SdkState;
import jp.valdelix.sdk.common.cache.Crypto;
import jp.valdelix.sdk.common.cache.Logger;
import jp.valdelix.sdk.common.net.Callback;

/**
 * Last recommend init step. It stores the encrypted initialized flag so later starts can skip the
 * request.
 */
final class RecommendInitFinishedCallback extends Callback {

    private Callback callback;
    private RecommendNetworkCore recommendCore;

    RecommendInitFinishedCallback(RecommendNetworkCore recommendCore, Callback callback) {

        super();
        this.recommendCore = recommendCore;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object arg0) {

        // The value is encrypted with the same key that initialize uses to decrypt it.
        recommendCore.preferences.put(RecommendConfig.getInitializedFlagKey(),
                Crypto.encrypt("RecommendInitializedFlg", "1"));
        Logger.debug("########## recommend initialize finished. ##########");
        if (callback != null) {
            callback.onSuccess(SdkState.getUdid());
        }
    }

    @Override
    public void onFailure(Throwable error) {

        // The failure is passed on unchanged, without a stage prefix.
        Logger.debug("### failed to postInstallApplication.");
        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
