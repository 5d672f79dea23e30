/*
 * Reports a failed purchase to native code with the billing result's response code and message,
 * both read when this runs.
 */
package jp.obririx.mfcsp;

import jp.obririx.mfcsp.billing.util.BillingResult;
import jp.obririx.mfcsp.proxy.Native;

final class PurchaseFailedRunnable implements Runnable {
    private BillingResult result;

    PurchaseFailedRunnable(PurchaseFinishedListener purchaseFinishedListener,
            BillingResult result) {
        this.result = result;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        Native.purchaseDidFailWithError(result.getResponse(), result.getMessage());
    }
}
