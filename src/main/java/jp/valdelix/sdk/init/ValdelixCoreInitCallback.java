package jp.valdelix.sdk.init;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.Logger;
import jp.valdelix.sdk.common.net.Callback;
import jp.valdelix.sdk.core.ValdelixCore;

/**
 * First stage, reached once NetworkCore.initializeSdk succeeds. It then initializes ValdelixCore
 * through a static call.
 */
final class ValdelixCoreInitCallback extends Callback {

    private Callback nextCallback;
    private Callback callback;

    ValdelixCoreInitCallback(Callback next, Callback errorCallback) {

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
    public void onFailure(Throwable error) {

        // Prefixed with "Valdelix: ". The flag is cleared so a retry is not blocked.
        if (callback != null) {
            callback.onFailure(new ValdelixError("Valdelix: " + error.getMessage()));
        }
        SdkInitializer.initializing = Boolean.valueOf(false);
        Logger.debug("########## initialize failed (ValdelixCore). ##########");
    }
}
