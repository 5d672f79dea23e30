/*
 * On dismissal, queues an InputDismissEvent for a later CallbackQueue flush and clears the shared
 * JavaUtil.dialog reference.
 */
package jp.obririx.mfcsp.proxy;

import android.content.DialogInterface;

final class InputDismissListener implements DialogInterface.OnDismissListener {

	InputDismissListener(final InputDialogTask inputDialogTask) {
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		CallbackQueue.enqueue(new InputDismissEvent(this));
		JavaUtil.dialog = null;
	}

}
