/*
 * JSON handler that only logs a response. A result whose error_code string equals 100000000 is
 * logged as success and any other code as error 1; a missing error_code gives error 2, and onError
 * gives error 3.
 */
package jp.valdelix.sdk.common.video;

import org.json.JSONException;
import org.json.JSONObject;

import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.cache.SdkLog;

final class LoggingJsonCallback extends JsonHandler {

	@Override
	protected final void onSuccess(JSONObject result) {
		try {
			if ("100000000".equals(result.getString("error_code")) ) {
				SdkLog.log("########## Success : L-12 Success. ##########");
				// toString(4) pretty-prints the result with a four-space indent.
				SdkLog.log(result.toString(4));
			} else {
				SdkLog.log("########## Error 1 : L-12 Error. ##########");
				SdkLog.log(result.toString(4));
			}
		} catch (JSONException je) {
			SdkLog.log("########## Error 2 : L-12 Error. ##########");
			SdkLog.log(je);
		}
	}

	@Override
	protected final void onError(Throwable error, JSONObject result) {
		SdkLog.log("########## Error 3 : L-12 Error. ##########");
		SdkLog.log(String.valueOf(result));
		SdkLog.log(error);
	}

}
