/*
 * Forwards each ad event to a ValdelixListener and drops it when that listener is null. onSuccess
 * goes through onLoaded, while onError(Throwable) and onOpenFailed both go through onError(int,
 * String, Throwable), so overriding those methods changes every path that uses them.
 */
package jp.valdelix.sdk.common;

import jp.valdelix.sdk.common.login.ResultListener;

/**
 * The SDK's listener for one ad: it hands the ad's events on to the app's ValdelixListener.
 */
public class AdViewListener extends ResultListener {
    private final String requestCode;
    private final AdModel adModel;
    private final String adKey;
    private final ValdelixListener listener;

    public AdViewListener(String requestCode, AdModel adModel, String adKey, ValdelixListener listener) {
        this.requestCode = requestCode;
        this.adModel = adModel;
        this.adKey = adKey;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object response) {
        onLoaded();
    }

    @Override
    public void onError(Throwable throwable) {
        // A ValdelixError supplies its own ErrorCode; any other throwable, or a ValdelixError with
        // a null code, reports VALDELIX_UNEXPECTED_ERROR. The throwable must not be null, since
        // getMessage is called on it.
        ErrorCode code = throwable instanceof ValdelixError ? ((ValdelixError) throwable).getErrorCode() : null;
        onError(code == null ? ErrorCode.VALDELIX_UNEXPECTED_ERROR.getCode() : code.getCode(), throwable.getMessage(), throwable);
    }

    public void onError(int code, String message, Throwable throwable) {
        if (listener != null) listener.onError(code, message);
    }

    public void onOpenFailed(Throwable throwable) {
        onError(throwable);
    }

    public void onLoaded() {
        if (listener != null) listener.onLoaded();
    }

    public void onOpened() {
        if (listener != null) listener.onOpened();
    }

    public void onClosed() {
        if (listener != null) listener.onClosed();
    }

    public void onSoundUseStarted() {
        if (listener != null) listener.onSoundUseStarted();
    }

    public void onSoundUseFinished() {
        if (listener != null) listener.onSoundUseFinished();
    }
}
