package jp.valdelix.sdk.init;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.core.ValdelixCore;

/**
 * First stage, reached once NetworkCore.initializeSdk succeeds. It then initializes ValdelixCore
 * through a static call.
 */
final class ValdelixCoreInitCallback extends ResultListener {

    private ResultListener nextCallback;
    private ResultListener callback;

    ValdelixCoreInitCallback(ResultListener next, ResultListener errorCallback) {

        super();
        nextCallback = next;
        callback = errorCallback;
    }

    @Override
    public void onSuccess(Object arg0) {

        new ValdelixCore();
        ValdelixCore.initialize(nextCallback);
    }

    @Override
    public void onError(Throwable error) {

        // Prefixed with "Valdelix: ". The flag is cleared so a retry is not blocked.
        if (callback != null) {
            callback.onError(new ValdelixError("Valdelix: " + error.getMessage()));
        }
        SdkInitializer.initializing = false;
        SdkLog.debug("########## initialize failed (ValdelixCore). ##########");
    }
}
