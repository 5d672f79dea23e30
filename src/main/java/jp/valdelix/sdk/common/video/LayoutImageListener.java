/*
 * Cache callback for the poster image. On success it decodes the file into posterImage and posts a
 * LayoutImageRunnable. That runnable adds the poster, the loading layer and the message view to
 * the container. A failure is only logged, so nothing is added to the container.
 */
package jp.valdelix.sdk.common.video;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.valdelix.sdk.common.cache.CacheCallback;
import jp.valdelix.sdk.common.cache.SdkLog;

final class LayoutImageListener implements CacheCallback {
	final MovieView videoView;
	final ViewGroup container;
	/**
	 * Kept for the UI-thread step, which applies these params to the poster only.
	 */
	final RelativeLayout.LayoutParams layoutParams;

	/**
	 * コンストラクタ.
	 * 
	 * @param videoView 動画を表示するビュー
	 * @param con コンテナ
	 * @param params レイアウトパラメータ
	 */
	LayoutImageListener(final MovieView videoView,
			final ViewGroup con, final RelativeLayout.LayoutParams params) {
		super();
		this.videoView = videoView;
		this.container = con;
		this.layoutParams = params;
	}

	@Override
	public final void onError(final String url, final Exception e) {
		SdkLog.log(e);
	}

	@Override
	public final void onSuccess(final String url, final String filePath) {
		videoView.posterImage = new ImageView(videoView.activity);
		videoView.posterImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
		videoView.activity.runOnUiThread(new LayoutImageRunnable(this));
	}
}
