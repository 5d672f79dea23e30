/*
 * Pauses the owning listener's MovieView when the stop image is clicked.
 */
package jp.valdelix.sdk.common.video;

import android.view.View;

final class LowerCenterImageClickListener implements View.OnClickListener {
	private LowerCenterImageListener owner;

	LowerCenterImageClickListener(final LowerCenterImageListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		owner.videoView.pausePlayback();
	}
}
