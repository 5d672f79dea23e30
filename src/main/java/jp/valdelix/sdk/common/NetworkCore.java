package jp.valdelix.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.valdelix.sdk.common.cache.AdIdManager;
import jp.valdelix.sdk.common.cache.CacheManager;
import jp.valdelix.sdk.common.cache.UdidFetcher;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.login.SessionManager;
import jp.valdelix.sdk.common.video.RecommendAdManager;

import org.json.JSONObject;

/**
 * Base of the modules' network access: each module has its SdkType and its preferences, and logs
 * in to the ad server with its own session.
 */
public class NetworkCore {
    /**
     * Both fields are set by the module. sdkType must be set before getApiClient or login, since
     * both pass it on.
     */
    public PreferenceStore preferences;
    public SdkType sdkType;
    protected Activity activity;

    /**
     * Starts the SDK: keeps the context, key and environment, starts the advertising id lookup, and
     * answers with the device's UDID once it is known.
     */
    public static void initializeSdk(Context context, String appKey, Environment settings, ResultListener callback) {
        // AppConfig goes first because SdkUtil's context checks read its context.
        AppConfig.init(context, appKey, settings);
        CacheManager.initialize();
        AdIdManager.initialize();
        UdidFetcher.execute(callback);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no listener under its code is dropped, and dispatch's answer is not used.
        CallbackRegistry.dispatch(requestCode, resultCode, data);
    }

    /** A new client for each request, since a client is shut down after its request. */
    public ApiClient getApiClient() {
        return ApiClient.create(sdkType);
    }

    /** Opens this module's session; the listener gets Boolean true once logged in. */
    public void login(ResultListener listener) {
        new SessionManager(sdkType).startSession(listener);
    }

    /** The module's first contact with the server: a session is opened. */
    public void requestInitialization(ResultListener listener) {
        login(listener);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Once the ad data is loaded: its ad list (JSONArray), or null when none came in time. */
    public void loadAdList(final ResultListener listener) {
        // A null lock lets this wait run alongside other waits, each on its own thread.
        TaskRunner.execute(null, new AfterAdData() {
            @Override
            public void onFinished(boolean ready) {
                // Read only after the wait. After a timeout the answer is null even if data is
                // cached.
                JSONObject data = (JSONObject) DataCache.get("responseaddata_L14");
                // The listener is called on TaskRunner's thread, not the UI thread.
                listener.onSuccess(ready && data != null ? data.optJSONArray("list") : null);
            }
        });
    }

    /** Once the ad data is loaded: Integer 1 when an ad of that model can be shown, else 0. */
    public void loadAdData(final AdModel adModel, final ResultListener listener) {
        TaskRunner.execute(null, new AfterAdData() {
            @Override
            public void onFinished(boolean ready) {
                // After a timeout the answer is 0 without looking at the model.
                listener.onSuccess(ready && RecommendAdManager.hasDisplayableAd(adModel.getNumber()) ? 1 : 0);
            }
        });
    }

    /** Work that waits until the ad data is loaded. */
    private abstract static class AfterAdData extends ConditionalTask {
        @Override
        public boolean isReady() {
            // Polled every 20 ms for up to 30 seconds.
            return RecommendAdManager.isLoaded();
        }
    }
}
