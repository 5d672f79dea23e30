/*
 * Click handler that closes the given MovieView. It holds the view directly rather than through an
 * image listener.
 */
package jp.valdelix.sdk.common.video;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	private MovieView videoView;

	/**
	 * コンストラクタ.
	 * 
	 * @param videoView 動画を再生するビュー
	 */
	CloseClickListener(final MovieView videoView) {
		super();
		this.videoView = videoView;
	}

	@Override
	public final void onClick(final View v) {
		videoView.close();
	}
}
