/*
 * Closes the owning listener's MovieView when the top-left image is clicked.
 */
package jp.valdelix.sdk.common.video;

import android.view.View;

final class TopLeftImageClickListener implements View.OnClickListener {
	private TopLeftImageListener owner;

	TopLeftImageClickListener(final TopLeftImageListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		owner.videoView.close();
	}
}
