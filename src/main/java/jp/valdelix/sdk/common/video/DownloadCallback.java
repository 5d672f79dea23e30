/*
 * Cache callback that records a download's outcome on its DownloadFile: failure sets NOT_DOWNLOAD
 * and success sets DOWNLOADED. In both cases the URL is logged.
 */
package jp.valdelix.sdk.common.video;

import jp.valdelix.sdk.common.cache.CacheCallback;
import jp.valdelix.sdk.common.cache.SdkLog;

final class DownloadCallback implements CacheCallback {

	private DownloadFile owner;

	DownloadCallback(DownloadFile owner) {
		this.owner = owner;
	}

	@Override
	public final void onError(String url, Exception cause) {
		SdkLog.log("getFile Failed : " + url);
		owner.setState(DownloadState.NOT_DOWNLOAD);
	}

	@Override
	public final void onSuccess(String url, String filename) {
		SdkLog.log("getFile OK URL : " + url);
		SdkLog.log("getFile OK LOCAL : " + filename);
		owner.setState(DownloadState.DOWNLOADED);
	}
}
