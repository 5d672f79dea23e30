/*
 * Cache callback for the bottom-centre image. On success it decodes the cached file into the
 * MovieView's soundOffButton, sizes it by scale and pins it to the bottom centre. It then wires a
 * click listener and posts a BottomCenterImageRunnable to add the button on the UI thread. A load
 * or decode failure is logged and closes the MovieView.
 */
package jp.valdelix.sdk.common.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.valdelix.sdk.common.cache.CacheCallback;
import jp.valdelix.sdk.common.cache.SdkLog;

final class BottomCenterImageListener implements CacheCallback {
	final MovieView videoView;
	private float scale;

	BottomCenterImageListener(final MovieView videoView, final float scale) {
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
		// The field is replaced before decoding, so it holds a new, empty ImageView even when
		// decoding fails below.
		videoView.soundOffButton = new ImageView(videoView.activity);
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		// A file that does not decode counts as a failed load.
		if (bmp == null) {
			onError(url, new Exception("undecodable image: " + filePath));
			return;
		}
		videoView.soundOffButton.setImageBitmap(bmp);
		// The size is the bitmap's pixel size times scale, truncated. For example, a 100x40 image
		// at scale 1.5 gives 150x60.
		RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
				(int) (bmp.getWidth() * this.scale),
				(int) (bmp.getHeight() * this.scale));
		// -1 equals RelativeLayout.TRUE, which turns the rule on.
		ilp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		ilp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		videoView.soundOffButton.setLayoutParams(ilp);
		videoView.soundOffButton.setOnClickListener(new BottomCenterImageClickListener(
				this));
		videoView.activity
				.runOnUiThread(new BottomCenterImageRunnable(this));
	}
}
