/*
 * Handles the end of playback. It first posts a movie-registration call with the MovieView's
 * tracking parameters plus status 2, then tries to show an end page in the MovieView's WebView.
 * The page's query is built from six named tracking parameters plus ad_id_to and ad_id_from. The
 * view is closed instead when the tracking list is empty, when any of those six present parameters
 * has an empty value, or when either ad id is null. Otherwise the loading layer is hidden, the
 * page is loaded and the WebView is shown.
 */
package jp.valdelix.sdk.common.video;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.cache.SdkLog;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
	private MovieView videoView;
	private ViewGroup container;

	/**
	 * コンストラクタ.
	 * 
	 * @param videoView 動画を再生するビュー
	 * @param con コンテナ
	 */
	CompletionListener(final MovieView videoView,
			final ViewGroup con) {
		super();
		this.videoView = videoView;
		this.container = con;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final void onCompletion(final MediaPlayer mediaPlayer) {
		SdkLog.log("### VideoView: onCompletion");

		// 終了登録
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A new list is built so that adding status does not change the shared trackingParams.
		params.addAll(videoView.trackingParams);
		params.add(new BasicNameValuePair("status", "2"));
		ApiClient.create(SdkType.SDK_RECOMMEND).post(
				ApiEndpoint.ANALYSIS_AN4_MOVIE_REGIST.getUrl(), params,
				videoView.responseCallback);

		// 遷移先をWebViewで開く
		if (null == videoView.webView.getParent()) {
			container.addView(videoView.webView);
		}
		if (videoView.trackingParams.size() != 0) {
			StringBuilder paramsString = new StringBuilder();
			for (BasicNameValuePair param : videoView.trackingParams) {
				// Only these six names go into the query; any other tracking parameter is skipped.
				if ("creative_id".equals(param.getName())
						|| "ad_location".equals(param.getName())
						|| "ad_model".equals(param.getName())
						|| "impression_id".equals(param.getName())
						|| "install_flg".equals(param.getName())
						|| "display_number".equals(param.getName())) {

					if (TextUtils.isEmpty(param.getValue())) {
						videoView.close();
						return;
					}

					try {
						// The first kept parameter opens the query with ?, and later ones use &.
						// For example, creative_id=a then ad_model=b gives
						// ?creative_id=a&ad_model=b.
						if (0 == paramsString.length()) {
							paramsString.append("?");
						} else {
							paramsString.append("&");
						}
						paramsString
								.append(param.getName())
								.append("=")
								.append(URLEncoder.encode(param.getValue(),
										"utf-8"));
					} catch (UnsupportedEncodingException e) {
						// nothing
					}
				}
			}

			if (null != videoView.adIdTo) {
				// The ad ids are appended as they are, without URL encoding.
				paramsString.append("&ad_id_to=").append(videoView.adIdTo);

				if (null == videoView.adIdFrom) {
					videoView.close();
					return;
				}

				paramsString.append("&ad_id_from=").append(videoView.adIdFrom);
			} else {
				videoView.close();
				return;
			}

			videoView.hideLoading();
			videoView.webView.loadUrl(ApiEndpoint.RECOMMEND_L16_APP_MOVIE_END.getUrl()
					+ paramsString.toString());
			MovieView.showWebView(videoView);
		} else {
			videoView.close();
		}
	}
}
