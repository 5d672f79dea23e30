/*
 * Adds to the container, in order, the poster with the saved params, then loadingLayout, then
 * messageView. Later children draw over earlier ones.
 */
package jp.valdelix.sdk.common.video;

final class LayoutImageRunnable implements Runnable {
	private LayoutImageListener owner;

	LayoutImageRunnable(final LayoutImageListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.container.addView(this.owner.videoView.posterImage,
				this.owner.layoutParams);
		this.owner.container.addView(this.owner.videoView.loadingLayout);
		this.owner.container.addView(this.owner.videoView.messageView);
	}
}
