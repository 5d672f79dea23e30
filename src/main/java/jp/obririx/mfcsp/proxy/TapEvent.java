/*
 * Sends one queued touch to Native.handleTap and rounds its coordinates to the nearest int, so an
 * x of 10.5 becomes 11 and 10.4 becomes 10.
 */
package jp.obririx.mfcsp.proxy;

final class TapEvent implements Runnable {

	private int touchId;
	private float x;
	private float y;

	TapEvent(final int touchId, final float x, final float y) {
		this.touchId = touchId;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		Native.handleTap(this.touchId, Math.round(this.x), Math.round(this.y));
	}

}
