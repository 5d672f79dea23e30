/*
 * Runnable that, when run, reports to native through webViewWillDisappear that a page opened by an
 * intent has closed.
 */
package jp.obririx.mfcsp.proxy;

/** インテントで開いたページを閉じたことをnativeへ返す
 */
final class CheckIntentResultRunnable implements Runnable {
    private int resultCode;

    CheckIntentResultRunnable(int resultCode) {
        this.resultCode = resultCode;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        Native.webViewWillDisappear();
    }
}
