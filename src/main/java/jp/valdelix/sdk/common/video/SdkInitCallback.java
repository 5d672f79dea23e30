package jp.valdelix.sdk.common.video;

import jp.valdelix.sdk.common.AdException;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.InitCallback;
import jp.valdelix.sdk.common.network.JsonRequest;
import jp.valdelix.sdk.common.network.ResultCallback;
import jp.valdelix.sdk.common.cache.Logger;

/**
 * Bridges SDK start-up to the ad request. Failure reports VALDELIX_NEED_TO_INITIALIZE and closes
 * the ad.
 */
final class SdkInitCallback extends InitCallback {

	private AdViewCore core;
	private ResultCallback loader;

	SdkInitCallback(AdViewCore core, ResultCallback loader) {
		this.core = core;
		this.loader = loader;
	}
	
	@Override
	public final boolean isReady() {
		return android.support.a.a.g.f();
	}

	@Override
	public final void onInitialized(boolean success) {
		AdViewCore viewCore = core;
		ResultCallback callback = loader;
		if (success) {
			// A close during init silently skips the request.
			if (viewCore.closed) {
				Logger.log("ValdelixAdViewCore: already closed");
			} else {
				JsonRequest request = new JsonRequest(viewCore.sdkType);
				request.execute(callback);
			}
		} else {
			viewCore.notifyOpenFailed(new AdException(ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
			viewCore.closeSilently();
		}
	}
}
