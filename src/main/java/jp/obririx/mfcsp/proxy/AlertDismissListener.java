/*
 * On dismissal, queues an AlertDismissEvent for a later CallbackQueue flush and clears the shared
 * JavaUtil.dialog reference.
 */
package jp.obririx.mfcsp.proxy;

import android.content.DialogInterface;

final class AlertDismissListener implements DialogInterface.OnDismissListener {

	AlertDismissListener(final AlertDialogTask alertDialogTask) {
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		CallbackQueue.enqueue(new AlertDismissEvent(this));
		JavaUtil.dialog = null;
	}

}
