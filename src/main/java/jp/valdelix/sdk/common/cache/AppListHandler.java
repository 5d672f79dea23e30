/*
 * Receives the APP_A1 response, caches its "list" array in DataCache and passes the array to the
 * listener; JSON and request errors go to the listener's onError instead.
 */
package jp.valdelix.sdk.common.cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.login.ResultListener;

/**
 * アプリ一覧のハンドラ
 */
final class AppListHandler extends JsonHandler {

    private ResultListener listener;
    
    AppListHandler(AdIdCache adIdCache, ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onSuccess(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // Cached before notifying, so a listener that calls fetchAppliList again gets the
            // cached array without another request. A response without "list" caches nothing and
            // goes to onError.
            DataCache.put("APP_A1", jsonArray);
            SdkLog.logWithCaller("<<< get Appli list (APP_A1)");
            if (listener != null) {
                listener.onSuccess(jsonArray);
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    @Override
    protected final void onError(Throwable t, JSONObject result) {
        if (listener != null) {
            listener.onError(t);
        }
    }
}
