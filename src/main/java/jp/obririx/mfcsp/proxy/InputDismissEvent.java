/*
 * Queued on dismissal; when flushed, reports lastStatus (0 negative, 1 positive) to native code.
 */
package jp.obririx.mfcsp.proxy;

final class InputDismissEvent implements Runnable {

	InputDismissEvent(final InputDismissListener inputDismissListener) {
	}

	@Override
	public final void run() {
		Native.willDismissWithButtonIndex(JavaUtil.lastStatus);
	}

}
