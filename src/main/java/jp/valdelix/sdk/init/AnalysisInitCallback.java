/*
 * Analysis stage of the initialization chain built by SdkInitializer.initialize: success hands the
 * next callback to a new RecommendNetworkCore's initialize, and failure ends the chain with an
 * "Analysis: "-prefixed error to the caller.
 */
package jp.valdelix.sdk.init;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.recommend.RecommendNetworkCore;

final class AnalysisInitCallback extends ResultListener {

    private ResultListener nextCallback;
    private ResultListener callback;

    AnalysisInitCallback(ResultListener next, ResultListener errorCallback) {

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
    public void onError(Throwable error) {

        if (callback != null) {
            callback.onError(new ValdelixError("Analysis: " + error.getMessage()));
        }
        // Cleared here because InitTimeoutTask.isReady returns the negation of this flag; left
        // set, isReady would keep returning false for every later initialize request.
        SdkInitializer.initializing = false;
        SdkLog.debug("########## initialize failed (Analysis). ##########");
    }
}
