/*
 * Tells native code that a product query failed by passing null in place of the product list; the
 * constructor argument is ignored.
 */
package jp.obririx.mfcsp;

import jp.obririx.mfcsp.proxy.Native;

final class NullProductsResponseRunnable implements Runnable {

    /** コンストラクタ(何もしていないように見える)
     */
    NullProductsResponseRunnable(QuerySkuDetailsRunnable querySkuDetailsRunnable) {
        super();
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        Native.productsRequestDidReceiveResponse(null);
    }
}
