/*
 * Runs on the UI thread to add the MovieView's soundOffButton to its loadingLayout. Both must be
 * set before this runs.
 */
package jp.valdelix.sdk.common.video;

final class BottomCenterImageRunnable implements Runnable {
	private BottomCenterImageListener owner;

	BottomCenterImageRunnable(final BottomCenterImageListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.videoView.loadingLayout
				.addView(owner.videoView.soundOffButton);
	}
}
