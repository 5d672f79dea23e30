/*
 * Cache callback that only logs: a failed download logs its URL and cause, and a success is
 * ignored.
 */
package jp.valdelix.sdk.common.video;

import jp.valdelix.sdk.common.cache.CacheCallback;
import jp.valdelix.sdk.common.cache.SdkLog;

final class LoggingDownloadCallback implements CacheCallback {

	@Override
	public final void onSuccess(String url, String filename) {
		// do nothing
	}

	@Override
	public final void onError(String url, Exception cause) {
		SdkLog.log("getFile Failed : " + url);
		SdkLog.log(cause);
	}
}
