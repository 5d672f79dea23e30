/*
 * Runs on the UI thread to add the MovieView's stopButton to its loadingLayout.
 */
package jp.valdelix.sdk.common.video;

final class LowerCenterImageRunnable implements Runnable {
	private LowerCenterImageListener owner;

	LowerCenterImageRunnable(final LowerCenterImageListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.videoView.loadingLayout
				.addView(this.owner.videoView.stopButton);
	}
}
