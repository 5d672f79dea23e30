package jp.obririx.mfcsp.billing.util;

/** Told when the connection to the billing service is set up, or why it is not. */
public interface OnSetupFinishedListener {
    /**
     * A failed result means billing calls cannot go ahead; its message says why.
     */
    void onSetupFinished(BillingResult result);
}
