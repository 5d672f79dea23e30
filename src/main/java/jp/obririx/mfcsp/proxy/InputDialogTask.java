/*
 * Shows a non-cancelable dialog whose content is the num_input_dialog layout with an edit field,
 * plus an optional title, message and buttons. It clears lastStatus and textFieldString, shows and
 * stores the dialog, hooks listeners onto the field, queues AlertPresentRunnable and posts
 * FocusEditTextRunnable to run 500 ms later.
 */
package jp.obririx.mfcsp.proxy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.obririx.mfcsp.R;

final class InputDialogTask implements Runnable {

	final String negativeText;
	final String positiveText;

	private String title = null;
	private String message = null;

	InputDialogTask(final String title, final String message,
			final String negativeText, final String positiveText) {
		this.title = title;
		this.message = message;
		this.negativeText = negativeText;
		this.positiveText = positiveText;
	}

	@SuppressLint("InflateParams")
	@Override
	public final void run() {
		if (JavaUtil.context == null || JavaUtil.activity == null) {
			return;
		}

		final LayoutInflater li = JavaUtil.activity.getLayoutInflater();
		// Inflated without a parent, so the XML layout params of the layout root are ignored; the
		// SuppressLint annotation above silences the matching lint warning.
		final View layout = li.inflate(R.layout.num_input_dialog, null);
		final EditText editText = (EditText) layout.findViewById(R.id.edit);

		final AlertDialog.Builder builder = new AlertDialog.Builder(JavaUtil.activity);

		builder.setView(layout);
		if (this.title != null)
			builder.setTitle(this.title);
		// The message goes into the layout's own message view, not the builder's message area.
		if (this.message != null) {
			final TextView tv = (TextView) layout.findViewById(R.id.message);
			tv.setText(this.message);
		}
		builder.setCancelable(false);
		if (this.negativeText != null)
			builder.setNegativeButton(this.negativeText,
					new InputNegativeListener(this));
		if (this.positiveText != null)
			builder.setPositiveButton(this.positiveText,
					new InputPositiveListener(this));

		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new InputDismissListener(this));
		dialog.setOnShowListener(new InputShowListener(this));
		JavaUtil.lastStatus = 0; // クリア
		// Cleared so that text from an earlier dialog is not reported for this one.
		JavaUtil.textFieldString = "";
		dialog.show();
		JavaUtil.dialog = dialog;

		// The dialog itself is passed in so the editor-action listener can act on it.
		editText.setOnEditorActionListener(new InputEditorActionListener(this,
				dialog));
		editText.addTextChangedListener(new InputTextWatcher(this, editText));

		CallbackQueue.enqueue(new AlertPresentRunnable(this));

		JavaUtil.handler.postDelayed(new FocusEditTextRunnable(this, editText),
				500);
	}

}
