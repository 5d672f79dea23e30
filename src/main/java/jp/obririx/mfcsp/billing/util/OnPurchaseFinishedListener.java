package jp.obririx.mfcsp.billing.util;

/** Told how a purchase flow ended; the purchase is null unless it succeeded. */
public interface OnPurchaseFinishedListener {
    /**
     * The result comes first here, unlike onConsumeFinished, where the purchase does.
     */
    void onPurchaseFinished(BillingResult result, OrderIdFetcher purchase);
}
