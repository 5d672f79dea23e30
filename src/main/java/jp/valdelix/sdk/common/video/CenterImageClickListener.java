/*
 * Starts playback of the owning listener's MovieView when the centre image is clicked.
 */
package jp.valdelix.sdk.common.video;

import android.view.View;

final class CenterImageClickListener implements View.OnClickListener {
	private CenterImageListener owner;

	CenterImageClickListener(final CenterImageListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		owner.videoView.play();
	}
}
