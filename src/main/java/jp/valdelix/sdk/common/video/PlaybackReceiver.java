/*
 * Broadcast receiver that pauses the MovieView when a broadcast it is registered for arrives while
 * the video is playing. Otherwise it does nothing.
 */
package jp.valdelix.sdk.common.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlaybackReceiver extends BroadcastReceiver {
	private MovieView videoView;

	PlaybackReceiver(final MovieView videoView) {
		super();
		this.videoView = videoView;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (videoView.isPlaying()) {
			videoView.pausePlayback();
		}
	}
}
