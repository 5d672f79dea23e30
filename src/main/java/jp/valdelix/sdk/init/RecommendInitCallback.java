package jp.valdelix.sdk.init;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.Logger;
import jp.valdelix.sdk.common.net.Callback;
import jp.valdelix.sdk.applist.RewardManager;

/**
 * Third stage. On success it starts RewardManager initialization with the Reward stage as its
 * successor.
 */
final class RecommendInitCallback extends Callback {

    private Callback nextCallback;
    private Callback callback;

    RecommendInitCallback(Callback next, Callback errorCallback) {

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
    public void onFailure(Throwable error) {

        // The message is prefixed with "Recommend: " so the caller can tell which stage failed.
        // The flag is cleared so a later initialize can run.
        if (callback != null) {
            callback.onFailure(new ValdelixError("Recommend: " + error.getMessage()));
        }
        SdkInitializer.initializing = Boolean.valueOf(false);
        Logger.debug("########## initialize failed (Recommend). ##########");
    }
}
