/*
 * Cache callback for the centre image. On success it decodes the cached file into the MovieView's
 * playButton, sizes it by scale, centres it and makes a click start playback. The button is
 * hidden, then posted to a CenterImageRunnable for the UI thread. A load or decode failure is
 * logged and closes the MovieView.
 */
package jp.valdelix.sdk.common.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.valdelix.sdk.common.cache.CacheCallback;
import jp.valdelix.sdk.common.cache.SdkLog;

final class CenterImageListener implements CacheCallback {
	final MovieView videoView;
	private float scale;

	CenterImageListener(final MovieView videoView, final float scale) {
		super();
		this.videoView = videoView;
		this.scale = scale;
	}

	@Override
	public final void onError(final String url, final Exception e) {
		SdkLog.log(e);
		videoView.close();
	}

	@Override
	public final void onSuccess(final String url, final String filePath) {
		videoView.playButton = new ImageView(videoView.activity);
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		// A file that does not decode counts as a failed load.
		if (bmp == null) {
			onError(url, new Exception("undecodable image: " + filePath));
			return;
		}
		videoView.playButton.setImageBitmap(bmp);
		RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
				(int) (bmp.getWidth() * this.scale),
				(int) (bmp.getHeight() * this.scale));
		ilp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		videoView.playButton.setLayoutParams(ilp);
		videoView.playButton.setOnClickListener(new CenterImageClickListener(
				this));
		// Called before the view is attached. VideoPreparedListener later calls showPlayButton
		// once the player is prepared.
		videoView.hidePlayButton();
		videoView.activity.runOnUiThread(new CenterImageRunnable(this));
	}
}
