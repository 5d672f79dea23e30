/*
 * Runnable that, when run, brings one ad view to the front and focuses it.
 */
package jp.valdelix.sdk.common.video;

final class AdCloseTask implements Runnable {

	private AdViewCore ad = null;
	AdCloseTask(final AdViewCore ad) {
		this.ad = ad;
	}
	@Override
	public final void run() {
		ad.bringToFrontAndFocus();
	}
}
