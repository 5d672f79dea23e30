package jp.valdelix.sdk.init;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.Logger;
import jp.valdelix.sdk.common.net.Callback;
import jp.valdelix.sdk.recommend.RecommendNetworkCore;

/**
 * Second stage. On success it starts RecommendNetworkCore initialization with the Recommend stage
 * as its successor.
 */
final class AnalysisInitCallback extends Callback {

    private Callback nextCallback;
    private Callback callback;

    AnalysisInitCallback(Callback next, Callback errorCallback) {

        super();
        nextCallback = next;
        callback = errorCallback;
    }

    @Override
    public void onSuccess(Object arg0) {

        RecommendNetworkCore recommendCore = new RecommendNetworkCore();
        recommendCore.initialize(nextCallback);
    }

    @Override
    public void onFailure(Throwable error) {

        // Prefixed with "Analysis: ". Clearing the flag releases any initialize call that is
        // waiting.
        if (callback != null) {
            callback.onFailure(new ValdelixError("Analysis: " + error.getMessage()));
        }
        SdkInitializer.initializing = Boolean.valueOf(false);
        Logger.debug("########## initialize failed (Analysis). ##########");
    }
}
