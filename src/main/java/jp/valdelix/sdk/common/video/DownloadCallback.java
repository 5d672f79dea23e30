package jp.valdelix.sdk.common.video;

import jp.valdelix.sdk.common.cache.CacheCallback;
import jp.valdelix.sdk.common.cache.Logger;

/**
 * Marks the owning file as DOWNLOADED on success or NOT_DOWNLOAD on failure, so the download can
 * be retried.
 */
final class DownloadCallback implements CacheCallback {

	private DownloadFile owner;

	DownloadCallback(DownloadFile owner) {
		this.owner = owner;
	}

	@Override
	public final void onError(String url, Exception cause) {
		Logger.log("getFile Failed : " + url);
		owner.setState(DownloadState.NOT_DOWNLOAD);
	}

	@Override
	public final void onSuccess(String url, String filename) {
		Logger.log("getFile OK URL : " + url);
		Logger.log("getFile OK LOCAL : " + filename);
		owner.setState(DownloadState.DOWNLOADED);
	}
}
