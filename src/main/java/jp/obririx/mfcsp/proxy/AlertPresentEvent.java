/*
 * Queued after an alert is shown; tells native code it appeared.
 */
package jp.obririx.mfcsp.proxy;

final class AlertPresentEvent implements Runnable {

	AlertPresentEvent(final AlertDialogTask alertDialogTask) {
	}

	@Override
	public final void run() {
		Native.willPresentAlertView();
	}
}
