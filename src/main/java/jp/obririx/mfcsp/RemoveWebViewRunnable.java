/*
 * Removes the overlay web view when posted to the bridge's handler.
 */
package jp.obririx.mfcsp;

final class RemoveWebViewRunnable implements Runnable {

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        WebViewBridge.removeWebView();
    }
}
