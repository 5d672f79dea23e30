/*
 * Runs on the UI thread to add soundOnButton to the MovieView's loadingLayout.
 */
package jp.valdelix.sdk.common.video;

final class TopLeftImageRunnable implements Runnable {
	private TopLeftImageListener owner;

	TopLeftImageRunnable(final TopLeftImageListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.videoView.loadingLayout.addView(owner.videoView.soundOnButton);
	}
}
