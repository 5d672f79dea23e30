package jp.valdelix.sdk.common.video;

import org.json.JSONException;
import org.json.JSONObject;

import jp.valdelix.sdk.common.network.JsonCallback;
import jp.valdelix.sdk.common.cache.Logger;

/**
 * Logs the outcome only. An error_code of "100000000" counts as success, and any other code or a
 * parse error is logged as an error.
 */
final class LoggingJsonCallback extends JsonCallback {

	@Override
	protected final void onSuccess(JSONObject result) {
		try {
			if ("100000000".equals(result.getString("error_code")) ) {
				Logger.log("########## Success : L-12 Success. ##########");
				Logger.log(result.toString(4));
			} else {
				Logger.log("########## Error 1 : L-12 Error. ##########");
				Logger.log(result.toString(4));
			}
		} catch (JSONException je) {
			Logger.log("########## Error 2 : L-12 Error. ##########");
			Logger.log(je);
		}
	}

	@Override
	protected final void onError(Throwable error, JSONObject result) {
		Logger.log("########## Error 3 : L-12 Error. ##########");
		// This throws if result is null.
		Logger.log(result.toString());
		Logger.log(error);
	}

}
