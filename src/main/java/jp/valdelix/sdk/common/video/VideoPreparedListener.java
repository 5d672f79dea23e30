/*
 * When the player is ready, sets full volume only if movieVoiceFlag is "1" and mutes otherwise,
 * including when the flag is null. It then hides the progress bar, shows the play button and
 * reports the view as opened.
 */
package jp.valdelix.sdk.common.video;

import android.media.MediaPlayer;

import jp.valdelix.sdk.common.cache.SdkLog;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	private MovieView videoView;

	VideoPreparedListener(final MovieView videoView) {
		super();
		this.videoView = videoView;
	}

	@Override
	public final void onPrepared(final MediaPlayer mediaPlayer) {
		SdkLog.log("### VideoView: onPrepared");

		if ("1".equals(videoView.movieVoiceFlag)) {
			mediaPlayer.setVolume(1, 1);
		} else {
			mediaPlayer.setVolume(0, 0);
		}
		MovieView.hideProgressBar(videoView);
		videoView.showPlayButton();
		videoView.notifyOpened();
	}
}
