/*
 * Handles the JSON response of an app list request for an AppliListFetcher, reading its cache key
 * and optional callback. On success the "list" array is cached under that key and passed to the
 * callback. On an error, or when "list" is missing or not an array, the throwable is logged and
 * passed to the callback's onError.
 */
package jp.valdelix.sdk.applist;

import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.cache.SdkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリリスト取得レスポンスのハンドラ
 */
final class AppListHandler extends JsonHandler {

	private AppliListFetcher holder;

    AppListHandler(AppliListFetcher holder) {
    	super();
    	this.holder = holder;
    }

    @Override
    protected void onError(Throwable t, JSONObject json) {
        SdkLog.error(t);
        SdkLog.debug("<<< get Appli list ("+holder.appliCacheKey+") : failed");
		if (holder.callback != null) {
			holder.callback.onError(t);
		}
    }

    @Override
    protected void onSuccess(JSONObject json) {
    	try {
    		JSONArray listArray = json.getJSONArray("list");
			SdkLog.debug("<<< get Appli list ("+holder.appliCacheKey+")");
			// 取得したアプリリストをキャッシュに保存
			jp.valdelix.sdk.common.DataCache.put(holder.appliCacheKey, listArray);
			// The cache is written before the callback runs, even when no callback is set.
			if (holder.callback != null) {
				holder.callback.onSuccess(listArray);
			}
		} catch (JSONException e) {
	        SdkLog.error(e);
	        SdkLog.debug("<<< get Appli list ("+holder.appliCacheKey+") : failed");
			if (holder.callback != null) {
				holder.callback.onError(e);
			}
		}
    }
}
