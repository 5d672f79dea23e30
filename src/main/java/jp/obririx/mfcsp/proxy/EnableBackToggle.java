/*
 * Turns the back toggle on; the disable it queues runs next flush.
 */
package jp.obririx.mfcsp.proxy;

final class EnableBackToggle implements Runnable {
	@Override
	public final void run() {
		Native.eventBackToggle(true);
		CallbackQueue.enqueue(new DisableBackToggle(this));
	}
}
