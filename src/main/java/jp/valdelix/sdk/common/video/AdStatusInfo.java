/*
 * Holds an ad model id and its status parsed from JSON. parseJson keeps ad_model and status and
 * reads the other keys without storing them; getStatusForModel hands out the status only for the
 * matching model.
 */
package jp.valdelix.sdk.common.video;

import org.json.JSONException;
import org.json.JSONObject;

import jp.valdelix.sdk.common.cache.SdkLog;

public final class AdStatusInfo {

	private int adModel = 0;

	private int status = 0;

	public final int getAdModel() {
		return adModel;
	}

	public final int getStatusForModel(int adModel) {
		// A model other than the parsed one gives -1, so callers can tell no match from a real
		// status.
		if (this.adModel == adModel) {
			return status;
		} else {
			return -1;
		}
	}

	public final boolean parseJson(JSONObject json) {
		boolean ret = true;
		try {
			if (json.has("entry_date"))		json.getString("entry_date");
			if (json.has("category_id"))	json.getString("category_id");
			if (json.has("last_update"))	json.getString("last_update");
			if (json.has("delete_flg"))		json.optInt("delete_flg");
			if (json.has("ad_model"))		adModel = json.optInt("ad_model");

			if (json.has("mng_id"))			json.optInt("mng_id");
			// optInt yields 0 when the value is not a number.
			if (json.has("status"))			status = json.optInt("status");
		} catch (JSONException e) {
			ret = false;
			SdkLog.log(e);
		}
		return ret;
	}
}
