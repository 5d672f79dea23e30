/*
 * Turns the read-check JSON response into an unread count: success reads the integer unread_count
 * and passes it to the callback, and errors, including a missing or non-numeric field, go to the
 * callback's onError.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.login.JsonHandler;

import org.json.JSONException;
import org.json.JSONObject;

final class UnreadCountCallback extends JsonHandler {

    private ResultListener callback;

    UnreadCountCallback(RecommendNetworkCore core, ResultListener callback) {

        super();
        this.callback = callback;
    }

    @Override
    protected void onSuccess(JSONObject json) {

        try {
            // getInt also accepts a numeric string, so "3" gives 3.
            int result = json.getInt("unread_count");
            callback.onSuccess(result);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    @Override
    protected void onError(Throwable error, JSONObject json) {

        if (callback != null) {
            callback.onError(error);
        }
    }
}
