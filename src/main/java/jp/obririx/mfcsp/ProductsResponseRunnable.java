/*
 * Passes the '/'-joined product details to native code; the builder is read when this runs, not
 * when it is built.
 */
package jp.obririx.mfcsp;

import jp.obririx.mfcsp.proxy.Native;

final class ProductsResponseRunnable implements Runnable {
    private StringBuilder builder;

    ProductsResponseRunnable(QuerySkuDetailsRunnable querySkuDetailsRunnable,
            StringBuilder builder) {
        this.builder = builder;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        Native.productsRequestDidReceiveResponse(this.builder.toString());
    }
}
