/*
 * Runs on the UI thread to add the MovieView's playButton to its loadingLayout.
 */
package jp.valdelix.sdk.common.video;

final class CenterImageRunnable implements Runnable {
	private CenterImageListener owner;

	CenterImageRunnable(final CenterImageListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.videoView.loadingLayout
				.addView(this.owner.videoView.playButton);
	}
}
