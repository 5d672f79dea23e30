package jp.obririx.mfcsp.billing.util;

/** Told how consuming a purchase ended. */
public interface OnConsumeFinishedListener {
    /**
     * Both the purchase consumed and the outcome are given, success or not.
     */
    void onConsumeFinished(OrderIdFetcher purchase, BillingResult result);
}
