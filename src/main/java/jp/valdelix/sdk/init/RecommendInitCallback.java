/*
 * Recommend stage of the initialization chain: success passes the final Reward-stage callback to a
 * new RewardManager's initialize, and failure reports a "Recommend: "-prefixed error to the
 * caller.
 */
package jp.valdelix.sdk.init;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.applist.RewardManager;

final class RecommendInitCallback extends ResultListener {

    private ResultListener nextCallback;
    private ResultListener callback;

    RecommendInitCallback(ResultListener next, ResultListener errorCallback) {

        super();
        nextCallback = next;
        callback = errorCallback;
    }

    @Override
    public void onSuccess(Object arg0) {

        RewardManager rewardManager = new RewardManager();
        rewardManager.initialize(nextCallback);
    }

    @Override
    public void onError(Throwable error) {

        if (callback != null) {
            callback.onError(new ValdelixError("Recommend: " + error.getMessage()));
        }
        // Clearing the flag lets InitTimeoutTask.isReady return true again, so a later initialize
        // request can start after this failure.
        SdkInitializer.initializing = false;
        SdkLog.debug("########## initialize failed (Recommend). ##########");
    }
}
