package jp.obririx.mfcsp;

import jp.obririx.mfcsp.proxy.Native;

final class PurchaseFailedRunnable implements Runnable {
    private jp.obririx.mfcsp.billing.util.BillingResult result;

    PurchaseFailedRunnable(PurchaseFinishedListener purchaseFinishedListener,
            jp.obririx.mfcsp.billing.util.BillingResult result) {
        this.result = result;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        Native.purchaseDidFailWithError(result.getResponse(), result.getMessage());
    }
}
