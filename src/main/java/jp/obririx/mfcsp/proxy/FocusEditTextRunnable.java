/*
 * Gives the captured EditText focus in touch mode when run; the InputDialogTask argument is not
 * stored.
 */
package jp.obririx.mfcsp.proxy;

import android.widget.EditText;

final class FocusEditTextRunnable implements Runnable {
    private EditText editText;

    FocusEditTextRunnable(InputDialogTask inputDialogTask, EditText editText) {
        this.editText = editText;
    }

    public final void run() {
        this.editText.requestFocusFromTouch();
    }
}
