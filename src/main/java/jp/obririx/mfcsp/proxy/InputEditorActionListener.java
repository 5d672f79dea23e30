package jp.obririx.mfcsp.proxy;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Ends input when the low byte of actionId is nonzero, or when the key event's key code is
 * Enter. It always returns true, so the event is consumed.
 */
final class InputEditorActionListener implements TextView.OnEditorActionListener {
    private InputDialogTask inputOwner;
    private AlertDialog dialog;

    InputEditorActionListener(InputDialogTask owner, AlertDialog dlg) {
        this.inputOwner = owner;
        this.dialog = dlg;
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId & EditorInfo.IME_MASK_ACTION) != 0 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A positive button takes precedence. If neither label exists, lastStatus keeps its
            // previous value.
            if (this.inputOwner.positiveText != null) {
                JavaUtil.lastStatus = 1;
            } else if (this.inputOwner.negativeText != null) {
                JavaUtil.lastStatus = 0;
            }
            boolean shouldReturn;
            // Native calls are serialised on Native.class so they never overlap with the other
            // text callbacks.
            synchronized (Native.class) {
                shouldReturn = Native.textFieldShouldReturn(0);
            }
            // The dialog closes only if native agrees that the return should end editing.
            if (shouldReturn) {
                this.dialog.dismiss();
            }
        }
        return true;
    }
}
