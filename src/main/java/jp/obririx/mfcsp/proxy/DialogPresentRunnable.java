/*
 * Queued once the input dialog is shown: tells native code an alert will appear, then asks about
 * editing field 0.
 */
package jp.obririx.mfcsp.proxy;

final class DialogPresentRunnable implements Runnable {
    DialogPresentRunnable(ShowInputDialogRunnable showInputDialogRunnable) {
    }

    public final void run() {
        Native.willPresentAlertView();
        Native.textFieldShouldBeginEditing(0);
    }
}
