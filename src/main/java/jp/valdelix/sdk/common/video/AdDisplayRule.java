/*
 * Holds the ad type and ad location parsed from the JSON object of one display rule.
 */
package jp.valdelix.sdk.common.video;

import jp.valdelix.sdk.common.cache.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdDisplayRule {

	// ex) 1
	int adType = 0;
	// ex) 36:1
	String adLocation = null;
	int reserved = 0;

	/**
	 * 引数のJSONObjectからフィールドを取得しセットする
	 * 
	 * @param source 取得元JSON
	 * @return true:成功 false:失敗
	 */
	public final boolean parseJson(JSONObject source) {
		// Only ad_type and ad_location are stored; the frequency, category and date keys are read
		// and discarded. Absent keys leave fields unchanged, so adLocation stays null without
		// ad_location.
		try {
			if (source.has("frequency_m")) {
				source.optInt("frequency_m");
			}
			if (source.has("entry_date")) {
				source.getString("entry_date");
			}
			if (source.has("frequency_n")) {
				source.optInt("frequency_n");
			}
			if (source.has("category_id")) {
				source.getString("category_id");
			}
			if (source.has("last_update")) {
				source.getString("last_update");
			}
			if (source.has("ad_type")) {
				this.adType = source.optInt("ad_type");
			}
			if (source.has("ad_location")) {
				this.adLocation = source.getString("ad_location");
			}
		} catch (JSONException e) {
			SdkLog.exception(e);
			return false;
		}
		return true;
	}
}
