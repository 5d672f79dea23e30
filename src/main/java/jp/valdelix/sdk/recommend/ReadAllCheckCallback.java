/*
 * Second step of the unread-count lookup built by RecommendFacade.loadCategoryLocation: given the
 * login result, it posts the ad model and location to the RECOMMEND_L11_APP_READ_CHECKALLREAD
 * endpoint, and the JSON handler (an UnreadCountCallback there) turns the response into a count.
 * Login failures and errors go to the listener.
 */
package jp.valdelix.sdk.recommend;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.login.JsonHandler;

import org.apache.http.message.BasicNameValuePair;

final class ReadAllCheckCallback extends ResultListener {

    private RecommendNetworkCore core;
    private AdModel adModel;
    private String location;
    private JsonHandler readCallback;
    private ResultListener callback;

    ReadAllCheckCallback(RecommendNetworkCore core, AdModel adModel, String location, JsonHandler readCallback,
            ResultListener callback) {

        super();
        this.core = core;
        this.adModel = adModel;
        this.location = location;
        this.readCallback = readCallback;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object obj) {

        // Only a Boolean true is a successful login; any other value reports "Login failed" to the
        // listener and sends no request.
        if (obj instanceof Boolean && (Boolean) obj) {
            ApiClient requester = core.getApiClient();
            List<BasicNameValuePair> readParamList = new ArrayList<BasicNameValuePair>();
            // adModel must be non-null here, since getValue is called on it for ad_model; the
            // location is added as given.
            readParamList.add(new BasicNameValuePair("ad_model", adModel.getValue()));
            readParamList.add(new BasicNameValuePair("ad_location", location));
            readParamList.addAll(AppConfig.getCommonParams());
            requester.post(ApiEndpoint.RECOMMEND_L11_APP_READ_CHECKALLREAD.getUrl(), readParamList, readCallback);

        } else {
            if (callback != null) {
                callback.onError(new ValdelixError("Login failed"));
            }
        }
    }

    @Override
    public void onError(Throwable error) {

        if (callback != null) {
            callback.onError(error);
        }
    }
}
