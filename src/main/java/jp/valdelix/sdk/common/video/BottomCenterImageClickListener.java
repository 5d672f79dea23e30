/*
 * Click handler for the bottom-centre image. It opens the ad target through the owning listener's
 * MovieView, passing false as the second argument.
 */
package jp.valdelix.sdk.common.video;

import android.view.View;

final class BottomCenterImageClickListener implements View.OnClickListener {
	private BottomCenterImageListener owner;

	BottomCenterImageClickListener(final BottomCenterImageListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		MovieView.openAdTarget(owner.videoView, false);
	}
}
