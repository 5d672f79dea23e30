/*
 * Gives each SDK failure a fixed number and a short English message; ValdelixError builds its
 * exception message from getMessage when it is made from one of these codes.
 */
package jp.valdelix.sdk.common;

/**
 * The SDK's error codes, with their messages.
 */
public enum ErrorCode {
    VALDELIX_NEED_TO_INITIALIZE(1, "SDK is not initialized"),
    VALDELIX_UNEXPECTED_ERROR(2, "unexpected error"),
    VALDELIX_NETWORK_ERROR(3, "network error"),
    VALDELIX_PARAMETER_ERROR(4, "parameter error"),
    VALDELIX_AUTH_LOGIN_ERROR(5, "login failed"),
    VALDELIX_AD_TRACKING_LIMITED(6, "ad tracking is limited"),
    VALDELIX_ADNATIVE_JSON_ERROR(7, "invalid JSON"),
    VALDELIX_NO_AD_CONTENT(8, "no ad content"),
    VALDELIX_SDK_VERSION_NOT_SUPPORTED(9, "OS version not supported"),
    VALDELIX_APPLICATION_NOT_FOUND(10, "application not found"),
    VALDELIX_APPLICATION_INSTALL_ERROR(11, "application install error");

    /**
     * The numbers run from 1 to 11 in declaration order, one higher than each constant's ordinal,
     * and getCode returns them unchanged.
     */
    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
