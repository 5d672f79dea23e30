/*
 * Removes the given view's parent from that parent's own parent, taking the view's whole wrapper
 * off screen. Nothing happens when either parent is missing.
 */
package jp.valdelix.sdk.common.video;

import android.view.View;
import android.view.ViewGroup;

final class ViewRemover implements Runnable {
	private View view;

	/**
	 * コンストラクタ.
	 * 
	 * @param videoView 動画を表示するビュー
	 * @param vw 消去するビュー
	 */
	ViewRemover(final MovieView videoView, final View vw) {
		super();
		this.view = vw;
	}

	@Override
	public final void run() {
		ViewGroup parent1 = (ViewGroup) this.view.getParent();
		if (parent1 != null) {
			ViewGroup parent2 = (ViewGroup) parent1.getParent();
			if (null != parent2) {
				parent2.removeView(parent1);
			}
		}
	}
}
