/*
 * On dismissal, queues a native report of JavaUtil.lastStatus, read only when that runnable runs,
 * and clears JavaUtil.dialog so DismissDialogRunnable finds no open dialog.
 */
package jp.obririx.mfcsp.proxy;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    DialogDismissListener(ShowInputDialogRunnable showInputDialogRunnable) {
    }

    public final void onDismiss(DialogInterface dialog) {
        CallbackQueue.enqueue(new DismissNotifyRunnable(this));
        JavaUtil.dialog = null;
    }
}
