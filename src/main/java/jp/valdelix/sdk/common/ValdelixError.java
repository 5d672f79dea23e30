package jp.valdelix.sdk.common;

/**
 * An SDK failure, handed to a listener's onError.
 */
public class ValdelixError extends Exception {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public ValdelixError(String message) {
        super(message);
        // A message-only error has no code, so getErrorCode returns null for it.
        this.errorCode = null;
    }

    public ValdelixError(ErrorCode errorCode) {
        // errorCode must not be null.
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    /** The code, or null when the error was made from a message. */
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
