package jp.obririx.mfcsp.billing.util;

/** A billing operation that failed, with its result. */
public class BillingException extends Exception {
    private static final long serialVersionUID = 1L;

    private final BillingResult result;

    public BillingException(BillingResult result) {
        // result must be non-null; its message becomes the exception's message.
        super(result.getMessage());
        this.result = result;
    }

    public BillingResult getResult() {
        return result;
    }
}
