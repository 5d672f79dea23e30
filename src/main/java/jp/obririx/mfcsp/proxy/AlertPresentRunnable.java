/*
 * Tells native code that an alert will appear, then asks whether text field 0 may begin editing,
 * ignoring the answer.
 */
package jp.obririx.mfcsp.proxy;

final class AlertPresentRunnable implements Runnable {
    AlertPresentRunnable(InputDialogTask inputDialogTask) {
    }

    public final void run() {
        Native.willPresentAlertView();
        Native.textFieldShouldBeginEditing(0);
    }
}
