/*
 * Adapts a JSON response for the recommend ad list: a successful body goes to
 * RecommendAdManager.parseAdResponse together with the list callback, and a failure is forwarded
 * to the error callback without the JSON body.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.video.RecommendAdManager;

import org.json.JSONObject;

final class AppListCallback extends JsonHandler {

    private ResultListener listCallback;
    private ResultListener errorCallback;

    AppListCallback(RecommendNetworkCore core, ResultListener listCallback, ResultListener errorCallback) {

        super();
        this.listCallback = listCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    protected void onSuccess(JSONObject arg0) {

        RecommendAdManager.parseAdResponse(arg0, listCallback);
    }

    @Override
    protected void onError(Throwable error, JSONObject json) {

        // With no error callback the failure is not reported anywhere.
        if (errorCallback != null) {
            errorCallback.onError(error);
        }
    }
}
