/*
 * Hosts a full-screen video ad. onCreate reads the video URL, request code and SDK type from the
 * launching Intent and builds a MovieView wired to a ResultCallback. When no URL was passed, it
 * finishes at once instead. A RESULT_OK result carrying ignoreClose=true is set before anything
 * else, so every exit path returns it. Pausing closes the video view, and destroying drops the
 * view and result references.
 */
package jp.valdelix.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.video.MovieView;

public class ValdelixVideoViewActivity extends Activity {

	/** 動画View */
	private MovieView videoView = null;
	/** ResultIntent */
	private Intent resultIntent = null;

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ResultIntent 生成
		resultIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putBoolean("ignoreClose", true);
		resultIntent.putExtras(extras);
		// Set before the URL check, so the early finish() below still reports RESULT_OK with
		// ignoreClose.
		setResult(RESULT_OK, resultIntent);

		// Intent取得
		Intent intent = getIntent();
		// A missing extra gives request code 0. The code also becomes the listener's string id
		// below.
		int requestCode = intent.getIntExtra("requestCode", 0);
		String movieURL = intent.getStringExtra("videoQuery");
		String sdktype = intent.getStringExtra("sdktype");

		if (null == movieURL) {
			finish();
		} else {
			// 動画View生成
			ResultCallback callBack = new ResultCallback(this, requestCode);
			AdViewListener listener = new AdViewListener(
					String.valueOf(requestCode), null, null, callBack);
			videoView = new MovieView(this, listener,
					SdkUtil.sdkTypeOf(sdktype), movieURL);

			// 背景、透明設定
			getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		SdkLog.log("### VideoView activity: onDestroy");
		videoView = null;
		resultIntent = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		SdkLog.log("### VideoView activity: onPause");
		if (videoView != null) {
			// videoView is still null when onCreate finished early for lack of a URL, hence the
			// check.
			videoView.close();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		SdkLog.log("### VideoView activity: onResume");
		super.onResume();
	}
}
