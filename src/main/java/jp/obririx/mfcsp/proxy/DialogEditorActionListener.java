/*
 * Lets the keyboard action or the Enter key close the input dialog. It sets JavaUtil.lastStatus to
 * 1 when a positive label exists, else to 0 when only a negative one does, and otherwise leaves it
 * unchanged. It then dismisses the dialog only if native code says field 0 should return;
 * DialogDismissListener then reports the status.
 */
package jp.obririx.mfcsp.proxy;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class DialogEditorActionListener implements TextView.OnEditorActionListener {
    private ShowInputDialogRunnable owner;
    private AlertDialog dialog;

    DialogEditorActionListener(ShowInputDialogRunnable showInputDialogRunnable, AlertDialog dlg) {
        this.owner = showInputDialogRunnable;
        this.dialog = dlg;
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_MASK_ACTION keeps the low byte of actionId, so IME_ACTION_DONE (6) passes, while
        // IME_ACTION_UNSPECIFIED (0) passes only with an Enter key event.
        if ((actionId & EditorInfo.IME_MASK_ACTION) != 0 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (this.owner.positiveLabel != null) {
                JavaUtil.lastStatus = 1;
            } else if (this.owner.negativeLabel != null) {
                JavaUtil.lastStatus = 0;
            }
            boolean shouldReturn;
            synchronized (Native.class) {
                shouldReturn = Native.textFieldShouldReturn(0);
            }
            if (shouldReturn) {
                this.dialog.dismiss();
            }
        }
        return true;
    }
}
