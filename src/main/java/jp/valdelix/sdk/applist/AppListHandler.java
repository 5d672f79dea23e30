package jp.valdelix.sdk.applist;

import jp.valdelix.sdk.common.http.JsonResponseHandler;
import jp.valdelix.sdk.common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリリスト取得レスポンスのハンドラ
 */
final class AppListHandler extends JsonResponseHandler {

	private AppliListFetcher holder;

    AppListHandler(AppliListFetcher holder) {
    	super();
    	this.holder = holder;
    }

    @Override
    protected void onFailure(Throwable t, JSONObject json) {
        LogUtil.error(t);
        LogUtil.debug("<<< get Appli list ("+holder.appliCacheKey+") : failed");
		// The callback is optional; without one a failure is only logged.
		if (holder.callback != null) {
			holder.callback.onError(t);
		}
    }

    @Override
    protected void onSuccess(JSONObject json) {
    	try {
    		// A missing or non-array "list" throws JSONException, so nothing is cached and the
    		// callback gets onError instead of onReceived.
    		JSONArray listArray = json.getJSONArray("list");
			LogUtil.debug("<<< get Appli list ("+holder.appliCacheKey+")");
			// 取得したアプリリストをキャッシュに保存
			jp.valdelix.sdk.common.AppliCache.save(holder.appliCacheKey, listArray);
			// The list is already cached here, so a callback that reads the cache for this key
			// sees the new data.
			if (holder.callback != null) {
				holder.callback.onReceived(listArray);
			}
		} catch (JSONException e) {
	        LogUtil.error(e);
	        LogUtil.debug("<<< get Appli list ("+holder.appliCacheKey+") : failed");
			if (holder.callback != null) {
				holder.callback.onError(e);
			}
		}
    }
}
