/*
 * Closes the open input dialog with a given status, set first so the dismiss listener reports it;
 * does nothing when no dialog is open.
 */
package jp.obririx.mfcsp.proxy;

final class DismissDialogRunnable implements Runnable {
    private int result;

    DismissDialogRunnable(int result) {
        this.result = result;
    }

    public final void run() {
        if (JavaUtil.dialog != null) {
            JavaUtil.lastStatus = this.result;
            JavaUtil.dialog.dismiss();
        }
    }
}
