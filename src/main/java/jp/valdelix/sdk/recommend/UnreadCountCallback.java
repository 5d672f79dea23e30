package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.net.Callback;
import jp.valdelix.sdk.common.net.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns unread_count as an Integer. The core argument is not kept.
 */
final class UnreadCountCallback extends JsonResponseHandler {

    private Callback callback;

    UnreadCountCallback(RecommendNetworkCore core, Callback callback) {

        super();
        this.callback = callback;
    }

    @Override
    protected void onResponse(JSONObject json) {

        try {
            // A missing or non-integer unread_count goes to onFailure.
            int result = json.getInt("unread_count");
            // callback is not null-checked on success, though it is on failure.
            callback.onSuccess(Integer.valueOf(result));
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    @Override
    protected void onErrorResponse(Throwable error, JSONObject json) {

        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
