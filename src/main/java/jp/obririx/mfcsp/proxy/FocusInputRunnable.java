/*
 * Gives the input field focus in touch mode; ShowInputDialogRunnable posts it 500 ms after showing
 * the dialog.
 */
package jp.obririx.mfcsp.proxy;

import android.widget.EditText;

final class FocusInputRunnable implements Runnable {
    private EditText inputField;

    FocusInputRunnable(ShowInputDialogRunnable showInputDialogRunnable, EditText editText) {
        this.inputField = editText;
    }

    public final void run() {
        this.inputField.requestFocusFromTouch();
    }
}
