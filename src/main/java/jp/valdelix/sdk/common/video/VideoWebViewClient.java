/*
 * WebView client for the end page. It reads the path of each requested URL and handles three
 * commands itself: movie or repeat replays, store opens the ad target and close closes the view.
 * Other URLs go to the base client. The MovieView is held through a weak reference, so this client
 * does not keep it alive.
 */
package jp.valdelix.sdk.common.video;

import android.app.Activity;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;

import jp.valdelix.sdk.common.AdViewListener;
import jp.valdelix.sdk.common.AdWebViewClient;
import jp.valdelix.sdk.common.cache.SdkLog;

final class VideoWebViewClient extends AdWebViewClient {

	/**
	 * 動画View.
	 */
	private WeakReference<MovieView> videoViewRef = null;

	/**
	 * コンストラクタ.
	 */
	public VideoWebViewClient(final Activity activity,
			final AdViewListener listener, final MovieView videoView) {
		super(activity, listener);
		videoViewRef = new WeakReference<MovieView>(videoView);
	}

	@Override
	public final void onPageFinished(final WebView webView,
			final String urlString) {
		super.onPageFinished(webView, urlString);
	}

	/* (非 Javadoc)
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView webView,
			final String urlString) {
		URI uri;
		try {
			uri = new URI(urlString);
		} catch (URISyntaxException e) {
			SdkLog.log(e);
			// An unparseable URL returns false, which lets the WebView load it itself.
			return false;
		}
		boolean isHandled = false;
		String uriString = uri.getPath();
		if (null != uriString && uriString.startsWith("/")) {
			// Only the first slash is dropped, so /close matches but /close/ or /a/close do not.
			uriString = uriString.substring(1, uriString.length());
		}
		// URL判定
		if ("movie".equals(uriString) || "repeat".equals(uriString)) {
			// 繰り返し
			videoViewRef.get().replay();
			isHandled = true;
		} else if ("store".equals(uriString)) {
			// Storeを開く
			MovieView.openAdTarget(videoViewRef.get(), true);
			isHandled = true;
		} else if ("close".equals(uriString)) {
			// ダイアログを閉じる
			videoViewRef.get().close();
			isHandled = true;
		} else {
			isHandled = super.shouldOverrideUrlLoading(webView, urlString);
		}
		return isHandled;
	}
}
