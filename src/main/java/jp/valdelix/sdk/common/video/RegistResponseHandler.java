/*
 * Handles the movie registration reply. A reply whose error_code equals 100000000 marks the start
 * as reported on the MovieView and is logged. Any other code, a missing code or a failed request
 * is only logged.
 */
package jp.valdelix.sdk.common.video;

import org.json.JSONException;
import org.json.JSONObject;

import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.cache.SdkLog;

final class RegistResponseHandler extends JsonHandler {
	private MovieView videoView;

	RegistResponseHandler(final MovieView videoView) {
		super();
		this.videoView = videoView;
	}

	@Override
	protected final void onError(final Throwable e, final JSONObject json) {
		SdkLog.log("########## Error 3 : AN-4 Error. ##########");
		// The exception is logged only when a JSON body came with the error.
		if (null != json) {
			SdkLog.log(json.toString());
			SdkLog.log(e);
		}
	}

	@Override
	protected final void onSuccess(final JSONObject json) {
		try {
			if ("100000000".equals(json.getString("error_code"))) {
				MovieView.markStartReported(videoView, true);
				SdkLog.log("########## Success : AN-4 Success. ##########");
				SdkLog.log(json.toString(4));
			} else {
				SdkLog.log("########## Error 1 : AN-4 Error. ##########");
				SdkLog.log(json.toString(4));
			}
		} catch (JSONException e) {
			SdkLog.log("########## Error 2 : AN-4 Error. ##########");
			SdkLog.log(e);
		}
	}
}
