/*
 * Cache callback for the top-left image. On success it decodes the file into soundOnButton, pins
 * it top-left and makes a click close the MovieView. It stores the scaled height in playState and
 * posts a TopLeftImageRunnable to add the button on the UI thread. Failures are logged and close
 * the MovieView.
 */
package jp.valdelix.sdk.common.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.valdelix.sdk.common.cache.CacheCallback;
import jp.valdelix.sdk.common.cache.SdkLog;

final class TopLeftImageListener implements CacheCallback {
	final MovieView videoView;
	private float scale;

	TopLeftImageListener(final MovieView videoView, final float scale) {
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
		videoView.soundOnButton = new ImageView(videoView.activity);
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		// A file that does not decode counts as a failed load.
		if (bmp == null) {
			onError(url, new Exception("undecodable image: " + filePath));
			return;
		}
		videoView.soundOnButton.setImageBitmap(bmp);
		// Stored for ControlBarAdder, which uses it as the control bar height. For example, a 48
		// px tall image at scale 1.5 gives 72.
		videoView.playState = (int) (bmp.getHeight() * this.scale);
		RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
				(int) (bmp.getWidth() * this.scale), videoView.playState);
		ilp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		ilp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		videoView.soundOnButton.setLayoutParams(ilp);
		videoView.soundOnButton
				.setOnClickListener(new TopLeftImageClickListener(this));
		videoView.activity.runOnUiThread(new TopLeftImageRunnable(this));
	}
}
