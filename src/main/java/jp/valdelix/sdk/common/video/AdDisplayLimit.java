/*
 * Holds the display priority parsed for one ad display limit; PriorityComparator orders these
 * objects by it.
 */
package jp.valdelix.sdk.common.video;

import jp.valdelix.sdk.common.cache.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdDisplayLimit {

	// ex) 32
	int priority = 0;

	/**
	 * 引数のJSONObjectからフィールドを取得しセットする
	 * @param source 取得元JSON
	 * @return true:成功 false:失敗
	 */
	public final boolean parseJson(JSONObject source){
		// Only priority is stored; the other keys are read and their values dropped. A present but
		// non-numeric priority becomes 0 through optInt, while an absent one leaves the previous
		// value.
		try {
			if(source.has("max_display_count_total")){
				source.optInt("max_display_count_total");
			}
			if(source.has("last_update")){
				source.getString("last_update");
			}
			if(source.has("installed_ad_display_flg")){
				source.optInt("installed_ad_display_flg");
			}
			if(source.has("max_display_count_daily")){
				source.optInt("max_display_count_daily");
			}
			if(source.has("priority")){
				this.priority = source.optInt("priority");
			}
			if(source.has("ad_id_to")){
				source.optInt("ad_id_to");
			}
			if(source.has("entry_date")){
				source.getString("entry_date");
			}
			if(source.has("ad_type")){
				source.optInt("ad_type");
			}
		} catch (JSONException e) {
			SdkLog.exception(e);
			return false;
		}
		return true;
	}
}
