/*
 * Forwards every touch on the attached view to the MovieView's own onTouchEvent. Its return value
 * decides whether the touch is consumed.
 */
package jp.valdelix.sdk.common.video;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
	private MovieView videoView;

	/**
	 * コンストラクタ.
	 * 
	 * @param videoView 動画を表示するビュー
	 */
	TouchListener(final MovieView videoView) {
		super();
		this.videoView = videoView;
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		return this.videoView.onTouchEvent(event);
	}
}
