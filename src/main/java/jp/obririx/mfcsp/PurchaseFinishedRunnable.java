/*
 * Hands the receipt, which is the purchase JSON and the signature joined by "&&&&", to native code
 * as a finished purchase.
 */
package jp.obririx.mfcsp;

import jp.obririx.mfcsp.proxy.Native;

final class PurchaseFinishedRunnable implements Runnable {
    private StringBuilder data;

    PurchaseFinishedRunnable(PurchaseFinishedListener purchaseFinishedListener,
            StringBuilder builder) {
        this.data = builder;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        Native.purchaseDidFinish(data.toString());
    }
}
