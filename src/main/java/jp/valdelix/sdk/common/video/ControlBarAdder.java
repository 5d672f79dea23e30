/*
 * Runs on the UI thread to build the top-right control bar: a horizontal LinearLayout holding
 * closeButton and then titleView, added to loadingLayout.
 */
package jp.valdelix.sdk.common.video;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class ControlBarAdder implements Runnable {
	private ThumbnailImageListener owner;

	ControlBarAdder(final ThumbnailImageListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				owner.videoView.playState);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		LinearLayout ll = new LinearLayout(owner.videoView.activity);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(rp);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(owner.videoView.closeButton);
		ll.addView(owner.videoView.titleView);
		owner.videoView.loadingLayout.addView(ll);
	}
}
