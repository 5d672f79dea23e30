package jp.obririx.mfcsp.proxy;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Same rules as InputEditorActionListener: the positive label wins, and the dialog is dismissed
 * only if native agrees that the return should end editing.
 */
final class DialogEditorActionListener implements TextView.OnEditorActionListener {
    private ShowInputDialogRunnable owner;
    private AlertDialog dialog;

    DialogEditorActionListener(ShowInputDialogRunnable showInputDialogRunnable, AlertDialog dlg) {
        this.owner = showInputDialogRunnable;
        this.dialog = dlg;
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId & 255) != 0 || (event != null && event.getKeyCode() == 66)) {
            if (this.owner.positiveLabel != null) {
                JavaUtil.lastStatus = 1;
            } else if (this.owner.negativeLabel != null) {
                JavaUtil.lastStatus = 0;
            }
            boolean b;
            synchronized (Native.class) {
                b = Native.textFieldShouldReturn(0);
            }
            if (b) {
                this.dialog.dismiss();
            }
        }
        return true;
    }
}
