/*
 * Cache callback that builds the top-right controls. The decoded image becomes closeButton, sized
 * by scale. A new TextView becomes titleView, starting at -00:00 for ProgressUpdater to refresh. A
 * ControlBarAdder then places both on the UI thread. Failures are only logged and, unlike the
 * other button loaders, do not close the MovieView.
 */
package jp.valdelix.sdk.common.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.valdelix.sdk.common.cache.CacheCallback;
import jp.valdelix.sdk.common.cache.SdkLog;

final class ThumbnailImageListener implements CacheCallback {
	final MovieView videoView;
	private float scale;

	ThumbnailImageListener(final MovieView videoView, final float scale) {
		super();
		this.videoView = videoView;
		this.scale = scale;
	}

	@Override
	public final void onError(final String url, final Exception e) {
		SdkLog.log(e);
	}

	@Override
	public final void onSuccess(final String url, final String filePath) {
		videoView.closeButton = new ImageView(videoView.activity);
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		// A file that does not decode counts as a failed load.
		if (bmp == null) {
			onError(url, new Exception("undecodable image: " + filePath));
			return;
		}
		videoView.closeButton.setImageBitmap(bmp);
		// Plain size params are enough here, because ControlBarAdder puts the button in a
		// LinearLayout.
		videoView.closeButton.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (bmp.getWidth() * this.scale), (int) (bmp.getHeight() * this.scale)));

		// -00:00
		LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The gap between the close image and the time text grows with scale. At scale 2 it is 32
		// px.
		tvp.leftMargin = (int) (16.0F * this.scale);
		tvp.topMargin = 0;
		videoView.titleView = new TextView(videoView.activity);
		videoView.titleView.setLayoutParams(tvp);
		videoView.titleView.setText("-00:00");
		videoView.titleView.setGravity(Gravity.CENTER_VERTICAL);
		videoView.titleView.setTextColor(Color.LTGRAY);
		// Text size is in dp and does not follow scale.
		videoView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		videoView.activity.runOnUiThread(new ControlBarAdder(this));
	}
}
