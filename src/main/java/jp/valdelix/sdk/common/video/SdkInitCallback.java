/*
 * ConditionalTask that AdViewCore's showAd runs through TaskRunner: isReady reports whether the
 * SDK is initialized, and onFinished receives the outcome. On success it starts a SessionManager
 * session for the view's SDK type, with the ApiCallback loader, unless the view was closed
 * meanwhile.
 */
package jp.valdelix.sdk.common.video;

import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.ConditionalTask;
import jp.valdelix.sdk.common.login.SessionManager;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.cache.SdkLog;

/**
 * Bridges SDK start-up to the ad request. Failure reports VALDELIX_NEED_TO_INITIALIZE and closes
 * the ad.
 */
final class SdkInitCallback extends ConditionalTask {

	private AdViewCore core;
	private ResultListener loader;

	SdkInitCallback(AdViewCore core, ResultListener loader) {
		this.core = core;
		this.loader = loader;
	}
	
	@Override
	public final boolean isReady() {
		return SdkUtil.isInitialized();
	}

	@Override
	public final void onFinished(boolean success) {
		AdViewCore viewCore = core;
		ResultListener callback = loader;
		if (success) {
			// A close during the wait leaves the session unstarted, so no page is loaded.
			if (viewCore.closed) {
				SdkLog.log("ValdelixAdViewCore: already closed");
			} else {
				SessionManager request = new SessionManager(viewCore.sdkType);
				request.startSession(callback);
			}
		} else {
			viewCore.notifyOpenFailed(new ValdelixError(ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
			viewCore.closeSilently();
		}
	}
}
