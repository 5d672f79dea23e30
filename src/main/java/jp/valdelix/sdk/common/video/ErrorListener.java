/*
 * Reports a MediaPlayer error by showing the MovieView's message.
 */
package jp.valdelix.sdk.common.video;

import android.media.MediaPlayer;

import jp.valdelix.sdk.common.cache.SdkLog;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	/** 動画を表示するビュー */
	private MovieView videoView;

	/**
	 * コンストラクタ.
	 * 
	 * @param videoView 動画を表示するビュー
	 */
	ErrorListener(final MovieView videoView) {
		super();
		this.videoView = videoView;
	}

	@Override
	public final boolean onError(final MediaPlayer mediaPlayer,
			final int what, final int extra) {
		SdkLog.log("### VideoView: onError");
		MovieView.showMessage(this.videoView);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener.
		return true;
	}
}
