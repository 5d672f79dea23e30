/*
 * Receives the result of a login and, when it succeeded, posts the common parameters to the
 * RECOMMEND_L14_APP_DATA_FOR_DISPLAY endpoint so the JSON handler receives the display data;
 * otherwise the error callback is told.
 */
package jp.valdelix.sdk.recommend;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.login.JsonHandler;

import org.apache.http.message.BasicNameValuePair;

final class DisplayDataLoginCallback extends ResultListener {

    private RecommendNetworkCore core;
    private JsonHandler jsonCallback;
    private ResultListener errorCallback;

    DisplayDataLoginCallback(RecommendNetworkCore core, JsonHandler jsonCallback, ResultListener errorCallback) {

        super();
        this.core = core;
        this.jsonCallback = jsonCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public void onSuccess(Object arg0) {

        // Only a Boolean true counts as a successful login; false, null or any other type, such as
        // a String "ok", falls to the "Login failed" branch and no request is sent.
        if (arg0 instanceof Boolean && (Boolean) arg0) {
            ApiClient helper = core.getApiClient();
            List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
            // Built fresh for each request from AppConfig's common parameters, with nothing else
            // added.
            paramList.addAll(AppConfig.getCommonParams());
            helper.post(ApiEndpoint.RECOMMEND_L14_APP_DATA_FOR_DISPLAY.getUrl(), paramList, jsonCallback);

        } else {
            if (errorCallback != null) {
                errorCallback.onError(new ValdelixError("Login failed"));
            }
        }
    }

    @Override
    public void onError(Throwable error) {

        if (errorCallback != null) {
            errorCallback.onError(error);
        }
    }
}
