/*
 * Defers one SDK initialize request: isReady reports whether the shared
 * SdkInitializer.initializing flag is clear, and onFinished either claims that flag and starts
 * NetworkCore.initializeSdk with the stored arguments, or reports VALDELIX_UNEXPECTED_ERROR to the
 * error callback.
 */
package jp.valdelix.sdk.init;

import android.content.Context;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.NetworkCore;
import jp.valdelix.sdk.common.Environment;
import jp.valdelix.sdk.common.ConditionalTask;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

/**
 * A ConditionalTask that holds the initialize arguments until no other initialization is running.
 */
final class InitTimeoutTask extends ConditionalTask {

    /**
     * Captured as passed to SdkInitializer.initialize and read only by onFinished; callback is the
     * first stage of the chain (a ValdelixCoreInitCallback), and errorCallback is the caller's own
     * listener.
     */
    private Context context;
    private String appKey;
    private Environment settings;
    private ResultListener callback;
    private ResultListener errorCallback;

    InitTimeoutTask(Context context, String appKey, Environment settings, ResultListener callback, ResultListener errorCallback) {

        super();
        this.context = context;
        this.appKey = appKey;
        this.settings = settings;
        this.callback = callback;
        this.errorCallback = errorCallback;
    }

    @Override
    public boolean isReady() {

        return !SdkInitializer.initializing;
    }

    @Override
    public void onFinished(boolean timeout) {

        // A true argument starts the work; setting the flag before initializeSdk makes isReady
        // false for any other request waiting behind this one.
        if (timeout) {
            SdkLog.debug("########## initialize started. ##########");
            SdkInitializer.initializing = true;
            NetworkCore.initializeSdk(context, appKey, settings, callback);
        } else {
            if (errorCallback != null) {
                errorCallback.onError(new ValdelixError(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
            }
            SdkLog.debug("########## initialize failed (timeout). ##########");
        }
    }
}
