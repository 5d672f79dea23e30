/*
 * Builds and shows a non-cancelable alert with an optional title, message and buttons on
 * JavaUtil.activity, then queues an AlertPresentEvent. The button listeners write
 * JavaUtil.lastStatus, which the dismiss listener later reports.
 */
package jp.obririx.mfcsp.proxy;

import android.app.AlertDialog;

/**
 * ダイアログ表示のタスク
 * <p>
 * {@link #title} nullの場合、表示しない。
 * 
 *
 */
final class AlertDialogTask implements Runnable {

	private String title = null;
	private String message = null;
	private String negativeText = null;
	private String positiveText = null;

	AlertDialogTask(final String title, final String message,
			final String negativeText, final String positiveText) {
		this.title = title;
		this.message = message;
		this.negativeText = negativeText;
		this.positiveText = positiveText;
	}

	@Override
	public final void run() {
		// Does nothing, and queues no event, until both the shared context and the activity are
		// set.
		if (JavaUtil.context == null || JavaUtil.activity == null) {
			return;
		}

		// 表示
		final AlertDialog.Builder builder = new AlertDialog.Builder(JavaUtil.activity);

		if (this.title != null)
			builder.setTitle(this.title);
		if (this.message != null)
			builder.setMessage(this.message);
		builder.setCancelable(false);
		if (this.negativeText != null)
			builder.setNegativeButton(this.negativeText,
					new AlertNegativeListener(this));
		if (this.positiveText != null)
			builder.setPositiveButton(this.positiveText,
					new AlertPositiveListener(this));

		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new AlertDismissListener(this));
		dialog.setOnShowListener(new AlertShowListener(this));
		// Reset before showing, so the dismiss event reports 0 unless the positive button is
		// pressed.
		JavaUtil.lastStatus = 0; // クリア
		dialog.show();
		// Kept so other code can reach the open dialog; the dismiss listener clears it.
		JavaUtil.dialog = dialog;

		// イベント通知
		CallbackQueue.enqueue(new AlertPresentEvent(this));
	}

}
