package jp.obririx.mfcsp.proxy;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Forwards every edit of the field to native. Native may veto an insertion, in which case it is
 * undone here.
 */
final class InputTextWatcher implements TextWatcher {
    /** The range of an insertion that native vetoed, undone in afterTextChanged. */
    private int vetoStart, vetoEnd;

    InputTextWatcher(InputDialogTask dialog, EditText field) {
    }

    public final void afterTextChanged(Editable s) {
        if (vetoEnd > vetoStart) {
            int from = vetoStart, to = vetoEnd;
            vetoStart = vetoEnd = 0;
            s.delete(from, to);
        }
        synchronized (Native.class) {
            Native.textFieldDidEndEditing(0);
        }
        // The latest text is stored for native to read after each change.
        JavaUtil.textFieldString = s.toString();
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        synchronized (Native.class) {
            Native.textFieldDidBeginEditing(0);
        }
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isEditable;
        synchronized (Native.class) {
            isEditable = Native.textFieldShouldChangeCharactersInRange(0, start, count, s.toString());
        }
        // A veto marks the count characters just inserted at start, which afterTextChanged
        // deletes, as the text may not change here. That deletion fires these callbacks again,
        // and native sees the shortened text.
        if (!isEditable) {
            vetoStart = start;
            vetoEnd = start + count;
        }
    }
}
