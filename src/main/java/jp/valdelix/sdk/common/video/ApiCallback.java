/*
 * ResultListener that SdkInitCallback hands to SessionManager.startSession. On success it builds
 * the query params for the inline ad page and posts LoadPageRunnable to the UI thread; on error it
 * reports the failure and closes the view without onClosed.
 */
package jp.valdelix.sdk.common.video;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

import org.apache.http.message.BasicNameValuePair;

final class ApiCallback extends ResultListener {

	/**
	 * Package-visible so that LoadPageRunnable can reach loadPage through it.
	 */
	final AdViewCore core;
	private AdModel adModelProvider;
	private String requestUrl;
	private String adLocation;
	private AdLayer alignment;

	ApiCallback(AdViewCore core, AdModel adModelProvider, String requestUrl, String adLocation, AdLayer alignment) {
		this.core = core;
		this.adModelProvider = adModelProvider;
		this.requestUrl = requestUrl;
		this.adLocation = adLocation;
		this.alignment = alignment;
	}

	@Override
	public final void onSuccess(Object result) {
		AdViewCore viewCore = core;
		AdModel provider = adModelProvider;
		String retUrl = requestUrl;
		// The view may have been closed while the session ran; the check is repeated before
		// posting.
		if (viewCore.closed) {
			SdkLog.log("ValdelixAdViewCore: already closed");
			return;
		}

		if (retUrl == null) {
			SdkLog.log("ValdelixAdViewCore: unset url");
			viewCore.notifyOpenFailed(new ValdelixError(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
			viewCore.closeSilently();
			return;
		}

		// Params go in the order ad_location, ad_model, vertical_align, each added only when its
		// value is present.
		List<BasicNameValuePair> retBrowserParams = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(adLocation)) {
			retBrowserParams.add(new BasicNameValuePair("ad_location", adLocation));
		}
		if (provider != null) {
			retBrowserParams.add(new BasicNameValuePair("ad_model", provider.getValue()));
		}
		if (alignment != null) {
			retBrowserParams.add(new BasicNameValuePair("vertical_align", String.valueOf(alignment.getValue())));
		}

		if (viewCore.closed) {
			SdkLog.log("ValdelixAdViewCore: already closed");
			return;
		}
		SdkLog.log("-- ValdelixAdViewCore call API --");
		SdkLog.log("url   :" + retUrl);
		SdkLog.log("params:" + retBrowserParams.toString());

		// loadPage changes the WebView, so it runs on the activity's UI thread.
		viewCore.activity.runOnUiThread(new LoadPageRunnable(this, retUrl, retBrowserParams));
	}

	@Override
	public final void onError(Throwable error) {
		core.notifyOpenFailed(error);
		core.closeSilently();
	}
}
