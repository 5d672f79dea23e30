/*
 * Maps a login page's result code to one of three native callbacks when it is run from the queue.
 */
package jp.obririx.mfcsp.proxy;

import jp.draviria.android.sdk.Kiwi;

/** ログインページを閉じた結果をnativeへ返す
 */
final class LoginPageResultRunnable implements Runnable {
    private int resultCode;

    LoginPageResultRunnable(int resultCode) {
        this.resultCode = resultCode;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        // Both OK codes, including the one for a changed user type, count as a successful login,
        // and the NG code counts as a failed one. Any other code only reports that the page
        // closed.
        switch (resultCode) {
            case Kiwi.BROWSER_RESULT_LOGIN_OK:
            case Kiwi.BROWSER_RESULT_LOGIN_OK_USERTYPE_CHANGED:
                Native.webViewWillDisappearWithSuccessfulLogin();
                break;
            case Kiwi.BROWSER_RESULT_LOGIN_NG:
                Native.webViewWillDisappearWithFailedLogin();
                break;
            default:
                Native.webViewWillDisappear();
                break;
        }
    }
}
