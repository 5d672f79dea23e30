package jp.valdelix.sdk.init;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.SdkState;
import jp.valdelix.sdk.common.cache.Logger;
import jp.valdelix.sdk.common.net.Callback;

/**
 * Last stage of the initialization chain. Only here is the SDK marked as initialized.
 */
final class RewardInitCallback extends Callback {

    private Callback callback;

    RewardInitCallback(Callback callback) {

        super();
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object arg0) {

        // Initialized is set before the callback runs, so the caller already sees the SDK as
        // initialized inside onSuccess.
        SdkState.setInitialized(true);
        if (callback != null) {
            callback.onSuccess(SdkState.getUdid());
        }
        // The flag is cleared only after the caller is notified. Post-init tasks then run without
        // waiting.
        SdkInitializer.initializing = Boolean.valueOf(false);
        Logger.debug("########## initialize finished. ##########");
        SdkInitializer.runPostInitTasks();
    }

    @Override
    public void onFailure(Throwable error) {

        if (callback != null) {
            callback.onFailure(new ValdelixError("Reward: " + error.getMessage()));
        }
        SdkInitializer.initializing = Boolean.valueOf(false);
        Logger.debug("########## initialize failed (Reward). ##########");
    }
}
