/*
 * Last stage of the initialization chain: success marks AppConfig as initialized, returns the UDID
 * to the caller, clears SdkInitializer.initializing and then runs the post-init tasks; failure
 * reports a "Reward: "-prefixed error instead.
 */
package jp.valdelix.sdk.init;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

final class RewardInitCallback extends ResultListener {

    private ResultListener callback;

    RewardInitCallback(ResultListener callback) {

        super();
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object arg0) {

        AppConfig.setInitialized(true);
        if (callback != null) {
            callback.onSuccess(AppConfig.getUdid());
        }
        SdkInitializer.initializing = false;
        SdkLog.debug("########## initialize finished. ##########");
        // Runs only after the caller has been told and the flag is cleared; runPostInitTasks
        // itself does nothing when no context is held.
        SdkInitializer.runPostInitTasks();
    }

    @Override
    public void onError(Throwable error) {

        if (callback != null) {
            callback.onError(new ValdelixError("Reward: " + error.getMessage()));
        }
        SdkInitializer.initializing = false;
        SdkLog.debug("########## initialize failed (Reward). ##########");
    }
}
