package jp.valdelix.sdk.init;

import android.content.Context;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.NetworkCore;
import jp.valdelix.sdk.common.SdkSettings;
import jp.valdelix.sdk.common.WaitTask;
import jp.valdelix.sdk.common.cache.Logger;
import jp.valdelix.sdk.common.net.Callback;

/**
 * A WaitTask that holds the initialize arguments until no other initialization is running.
 */
final class InitTimeoutTask extends WaitTask {

    private Context context;
    private String appKey;
    private SdkSettings settings;
    private Callback callback;
    private Callback errorCallback;

    InitTimeoutTask(Context context, String appKey, SdkSettings settings, Callback callback, Callback errorCallback) {

        super();
        this.context = context;
        this.appKey = appKey;
        this.settings = settings;
        this.callback = callback;
        this.errorCallback = errorCallback;
    }

    @Override
    public boolean canStart() {

        // Ready to start only while no initialization holds the flag.
        return !SdkInitializer.initializing.booleanValue();
    }

    @Override
    public void onWaitFinished(boolean timeout) {

        // true here means the wait finished with the start condition met. The flag is raised
        // before the network call so that concurrent requests keep waiting.
        if (timeout) {
            Logger.debug("########## initialize started. ##########");
            SdkInitializer.initializing = Boolean.valueOf(true);
            NetworkCore.initializeSdk(context, appKey, settings, callback);
        } else {
            // The flag is left unchanged because this attempt never set it.
            if (errorCallback != null) {
                errorCallback.onFailure(new ValdelixError(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
            }
            Logger.debug("########## initialize failed (timeout). ##########");
        }
    }
}
