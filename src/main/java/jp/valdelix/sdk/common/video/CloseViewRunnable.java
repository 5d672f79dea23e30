/*
 * Removes the container that holds the closed ad view, along with its progress overlay, from that
 * container's own parent.
 */
package jp.valdelix.sdk.common.video;

import android.view.View;
import android.view.ViewGroup;

// AdViewCoreの描画レイヤーを削除
final class CloseViewRunnable implements Runnable {

	private View view;

	CloseViewRunnable(AdViewCore core, View view) {
		this.view = view;
	}

	@Override
	public final void run() {
		// Each null parent on the way up ends the run with no change.
		ViewGroup vg = (ViewGroup) view.getParent();
		if (vg != null) {
			ViewGroup vv = (ViewGroup) vg.getParent();
			if (vv != null) {
				vv.removeView(vg);
			}
		}
	}
}
