package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.net.Callback;
import jp.valdelix.sdk.common.net.JsonResponseHandler;
import jp.valdelix.sdk.common.video.RecommendAdManager;

import org.json.JSONObject;

/**
 * Parses the ad list response into listCallback. Errors go to errorCallback.
 */
final class AppListCallback extends JsonResponseHandler {

    private Callback listCallback;
    private Callback errorCallback;

    AppListCallback(RecommendNetworkCore core, Callback listCallback, Callback errorCallback) {

        super();
        this.listCallback = listCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    protected void onResponse(JSONObject arg0) {

        RecommendAdManager.parseAdResponse(arg0, listCallback);
    }

    @Override
    protected void onErrorResponse(Throwable error, JSONObject json) {

        if (errorCallback != null) {
            errorCallback.onFailure(error);
        }
    }
}
