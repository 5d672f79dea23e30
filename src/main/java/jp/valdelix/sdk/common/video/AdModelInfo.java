/*
 * Holds one ad model's settings parsed from a JSON object and answers which ad type applies to a
 * given model and location. parseJson keeps ad_model, ad_location and ad_type, and reads the other
 * known keys without storing them.
 */
package jp.valdelix.sdk.common.video;

import org.json.JSONException;
import org.json.JSONObject;

import jp.valdelix.sdk.common.cache.SdkLog;

public final class AdModelInfo {

	private int adModel = 0;
	private String adLocation = null;
	private int adType = 0;

	/**
	 * Returns the stored adType only when both the model and the location equal the parsed values,
	 * else -1; expects parseJson to have set ad_location first.
	 */
	public final int matchAdType(int adModel, String adLocation) {
		if (this.adModel == adModel && this.adLocation.equals(adLocation)) {
			return  adType;
		} else {
			return -1;
		}
	}

	/**
	 * A JSONException from any read is logged and makes the result false; fields set before the
	 * failing key keep their new values.
	 */
	public final boolean parseJson(JSONObject json) {
		boolean ret = true;
		try {
			if (json.has("ad_model"))			adModel = json.optInt("ad_model");
			if (json.has("ad_location"))		adLocation = json.getString("ad_location");
			if (json.has("ad_type"))			adType = json.optInt("ad_type");
			if (json.has("last_update"))		json.getString("last_update");
			if (json.has("delete_flg"))			json.optInt("delete_flg");
			if (json.has("entry_date"))			json.getString("entry_date");
			if (json.has("carrier"))			json.getString("carrier");
			if (json.has("category_id"))		json.getString("category_id");
			if (json.has("ad_model_setting_id")) json.optInt("ad_model_setting_id");
		} catch (JSONException e) {
			ret = false;
			SdkLog.log(e);
		}
		return ret;
	}
}
