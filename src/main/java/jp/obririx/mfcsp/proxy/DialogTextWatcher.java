package jp.obririx.mfcsp.proxy;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Same rules as InputTextWatcher. A native veto marks the inserted range, which afterTextChanged
 * removes; that triggers these callbacks again.
 */
final class DialogTextWatcher implements TextWatcher {
    /** The range of an insertion that native vetoed, undone in afterTextChanged. */
    private int vetoStart, vetoEnd;

    DialogTextWatcher(ShowInputDialogRunnable showInputDialogRunnable, EditText editText) {
    }

    public final void afterTextChanged(Editable editable) {
        if (vetoEnd > vetoStart) {
            int from = vetoStart, to = vetoEnd;
            vetoStart = vetoEnd = 0;
            editable.delete(from, to);
        }
        synchronized (Native.class) {
            Native.textFieldDidEndEditing(0);
        }
        JavaUtil.textFieldString = editable.toString();
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        synchronized (Native.class) {
            Native.textFieldDidBeginEditing(0);
        }
    }

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        boolean isEditable;
        synchronized (Native.class) {
            isEditable = Native.textFieldShouldChangeCharactersInRange(0, start, count, charSequence.toString());
        }
        if (!isEditable) {
            vetoStart = start;
            vetoEnd = start + count;
        }
    }
}
