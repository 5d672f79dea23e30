/*
 * Unchecked exception that carries an int status code alongside the usual message and cause; every
 * constructor sets the code, so the field's initial 0 is always overwritten.
 */
package jp.draviria.android.sdk;

/**
 * Runtime exception carrying a status code.
 */
public class KiwiException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private int status = 0;

    public KiwiException(int status) {
        super();
        this.status = status;
    }

    public KiwiException(int status, String detailMessage) {
        super(detailMessage);
        this.status = status;
    }

    public KiwiException(int status, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.status = status;
    }

    public KiwiException(int status, Throwable throwable) {
        super(throwable);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
