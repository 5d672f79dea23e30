/*
 * Builds and shows a non-cancelable input dialog from the str_input_dialog layout and wires it to
 * native code. Button clicks and the editor action set JavaUtil.lastStatus, and the dismiss
 * listener reports that status and clears JavaUtil.dialog. The text watcher passes each edit to
 * native code and mirrors the text into JavaUtil.textFieldString. After showing the dialog, it
 * queues a presentation notice and focuses the field 500 ms later. Nothing happens if
 * JavaUtil.context or JavaUtil.activity is null.
 */
package jp.obririx.mfcsp.proxy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.obririx.mfcsp.R;

final class ShowInputDialogRunnable implements Runnable {
    /**
     * A null label omits that button; the editor action listener also reads both labels to choose
     * the status set on Enter.
     */
    final String negativeLabel;
    final String positiveLabel;
    private String title;
    private String message;

    ShowInputDialogRunnable(String t, String m, String negative, String positive) {
        this.title = t;
        this.message = m;
        this.negativeLabel = negative;
        this.positiveLabel = positive;
    }

    @SuppressLint("InflateParams")
    public final void run() {
        if (!(JavaUtil.context == null || JavaUtil.activity == null)) {
            // Inflated with a null parent because the builder attaches the view itself through
            // setView.
            View view = JavaUtil.activity.getLayoutInflater().inflate(R.layout.str_input_dialog, null);
            EditText edit = (EditText) view.findViewById(R.id.edit);
            AlertDialog.Builder builder = new AlertDialog.Builder(JavaUtil.activity);
            builder.setView(view);
            if (this.title != null) {
                builder.setTitle(this.title);
            }
            if (this.message != null) {
                // The message goes into the layout's own TextView, not the dialog's message area.
                TextView messageText = (TextView) view.findViewById(R.id.message);
                messageText.setText(this.message);
            }
            // Back presses and outside touches cannot close it, so it closes through a button, the
            // editor action or a dismiss() call such as DismissDialogRunnable's.
            builder.setCancelable(false);
            if (this.negativeLabel != null) {
                builder.setNegativeButton(this.negativeLabel, new NegativeClickListener(this));
            }
            if (this.positiveLabel != null) {
                builder.setPositiveButton(this.positiveLabel, new PositiveClickListener(this));
            }
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogDismissListener(this));

            dialog.setOnShowListener(new DialogShowListener(this));
            // Reset before showing, so a dialog closed without a click or Enter reports 0 and no
            // text from an earlier dialog remains.
            JavaUtil.lastStatus = 0;
            JavaUtil.textFieldString = "";
            dialog.show();
            // Published after show(), so from here on DismissDialogRunnable can close this dialog.
            JavaUtil.dialog = dialog;
            // The listeners go on the field after the dialog is shown; the watcher starts
            // reporting with the first edit.
            edit.setOnEditorActionListener(new DialogEditorActionListener(this, dialog));
            edit.addTextChangedListener(new DialogTextWatcher(this, edit));
            CallbackQueue.enqueue(new DialogPresentRunnable(this));
            // Focus is requested 500 ms after posting, through JavaUtil.handler.
            JavaUtil.handler.postDelayed(new FocusInputRunnable(this, edit), 500);
        }
    }
}
