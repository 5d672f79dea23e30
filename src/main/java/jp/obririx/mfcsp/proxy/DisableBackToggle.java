/*
 * Tells native code the back toggle is off; EnableBackToggle queues it.
 */
package jp.obririx.mfcsp.proxy;

final class DisableBackToggle implements Runnable {
	DisableBackToggle(final EnableBackToggle enableBackToggle) {
	}

	@Override
	public final void run() {
		Native.eventBackToggle(false);
	}
}
