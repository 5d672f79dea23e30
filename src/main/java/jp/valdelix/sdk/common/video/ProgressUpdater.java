/*
 * Periodic UI step that writes the remaining time into titleView. It hides the control layer once
 * the video has played without a touch for a while.
 */
package jp.valdelix.sdk.common.video;

import android.view.View;

final class ProgressUpdater implements Runnable {
	private MovieView videoView;

	/**
	 * コンストラクタ.
	 * 
	 * @param videoView 動画を表示するビュー
	 */
	ProgressUpdater(final MovieView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void run() {
		// 残り時間表示更新
		if (videoView.titleView != null) {
			// Remaining milliseconds become whole seconds. For example, 125,400 ms left gives 125
			// s, shown as -02:05.
			int duration = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
			videoView.titleView.setText(String.format("-%02d:%02d",
					duration / 60, duration % 60));
		}
		// コントロールバー隠す
		if (videoView.loadingLayout != null
				&& videoView.loadingLayout.getVisibility() == View.VISIBLE) {
			// Hides only while playing and after more than 2900 ms without a touch, so a paused
			// video keeps its controls.
			if (videoView.isPlaying()
					&& System.currentTimeMillis()
							- videoView.lastTouchTime > 2900) {
				videoView.hideLoading();
			}
		}
	}
}
