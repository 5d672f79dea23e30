/*
 * Reports to the ad server for the analysis module. initialize answers at once with the UDID that
 * AppConfig holds, and resume and update only write debug logs. sendAdDisplayData posts one
 * display record made of AppConfig's common parameters plus per-ad lists, and ListenerHandler
 * passes the server's answer to the caller's ResultListener.
 */
package jp.valdelix.sdk.core;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.login.ResultListener;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The analysis module: it reports the app's resumes and the ads it displayed to the ad server.
 */
public class ValdelixCore {
    /**
     * Static, so a value set through any instance is the one every instance's update logs; it
     * stays null until setUserIdAppli is called.
     */
    private static String userIdAppli;

    /** Nothing to fetch at start: the module is ready with the device's UDID. */
    public static void initialize(ResultListener listener) {
        // No server request is made, and the listener is called on the caller's thread before
        // initialize returns.
        listener.onSuccess(AppConfig.getUdid());
    }

    public void resume() {
        SdkLog.debug("##### analysis resume: udid=" + AppConfig.getUdid());
    }

    public void update() {
        SdkLog.debug("##### analysis update: user=" + userIdAppli);
    }

    public void setUserIdAppli(String userId) {
        userIdAppli = userId;
    }

    /** Posts which ads were displayed, one list entry per ad. */
    public static void sendAdDisplayData(SdkType sdkType, String system, int adType, String impressionId, int adModel,
            String adLocation, List<String> adIds, List<String> targetUrls, List<String> incentiveTypes,
            List<String> installedFlags, ResultListener listener) {
        // A new ArrayList copies the common parameters, so the additions below leave AppConfig's
        // list as it was.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(AppConfig.getCommonParams());
        params.add(new BasicNameValuePair("system", system));
        params.add(new BasicNameValuePair("ad_type", String.valueOf(adType)));
        params.add(new BasicNameValuePair("impression_id", impressionId));
        params.add(new BasicNameValuePair("ad_model", String.valueOf(adModel)));
        params.add(new BasicNameValuePair("ad_location", adLocation));
        // The loop runs to adIds' size, so each of the other three lists needs at least that many
        // entries or get throws IndexOutOfBoundsException. Entry i of each list goes out under a
        // repeated [] name, so two ads give two ad_id_list[] pairs.
        for (int i = 0; i < adIds.size(); i++) {
            params.add(new BasicNameValuePair("ad_id_list[]", adIds.get(i)));
            params.add(new BasicNameValuePair("target_url_list[]", targetUrls.get(i)));
            params.add(new BasicNameValuePair("incentive_type_list[]", incentiveTypes.get(i)));
            params.add(new BasicNameValuePair("install_flg_list[]", installedFlags.get(i)));
        }
        // A fresh client is made for this one post, as NetworkCore.getApiClient does for each
        // request.
        ApiClient.create(sdkType).post(ApiEndpoint.ANALYSIS_AN2_DISPLAY_REGIST.getUrl(), params, new ListenerHandler(listener));
    }

    /** Hands the server's answer to a listener. */
    private static final class ListenerHandler extends JsonHandler {
        private final ResultListener listener;

        ListenerHandler(ResultListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onSuccess(JSONObject response) {
            listener.onSuccess(response);
        }

        @Override
        protected void onError(Throwable throwable, JSONObject errorResponse) {
            // Only the throwable reaches the listener; the server's error JSON is dropped here.
            listener.onError(throwable);
        }
    }
}
