/*
 * Recommend-side network core: each instance opens the preference store for the recommend SDK
 * type, which keeps the persisted initialized flag. initialize decides between a network request
 * and an immediate success; saveInstalledAdIds and getInstalledAdIds share the packageInstalled_L7
 * cache entry; showInLayout and loadAppTemplate build callback chains and start them;
 * startVideoActivity launches the video screen tied to a listener through CallbackRegistry.
 */
package jp.valdelix.sdk.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.valdelix.sdk.common.CallbackRegistry;
import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.AdViewListener;
import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.ValdelixVideoViewActivity;
import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.NetworkCore;
import jp.valdelix.sdk.common.PreferenceStore;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.TaskRunner;
import jp.valdelix.sdk.common.video.RecommendAdManager;
import jp.valdelix.sdk.common.cache.CryptoUtil;
import jp.valdelix.sdk.common.cache.AdIdCache;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendNetworkCore extends NetworkCore {

    // prepare() で立てられ、showInLayout() で下ろされるフラグ
    boolean prepared = false;

    /**
     * コンストラクター
     */
    public RecommendNetworkCore() {

        super();
        // sdkType must be assigned before open, because open receives a value derived from it;
        // preferences and sdkType are fields inherited from NetworkCore.
        preferences = new PreferenceStore();
        sdkType = RecommendConfig.sdkType;
        preferences.open(SdkUtil.preferences(sdkType));
    }

    public void setPrepared() {

        prepared = true;
    }

    public static void startVideoActivity(Activity activity, String videoQuery, AdViewListener listener) {

        Intent pvintent = new Intent(activity, ValdelixVideoViewActivity.class);
        pvintent.setAction(Intent.ACTION_VIEW);
        pvintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same request code is used as an intent extra, as the key the listener is registered
        // under, and as the startActivityForResult code, so the result arriving through
        // SdkInitializer.onActivityResult carries that code.
        int requestCode = CallbackRegistry.next();
        pvintent.putExtra("requestCode", requestCode);
        pvintent.putExtra("videoQuery", videoQuery);
        pvintent.putExtra("sdktype", SdkType.SDK_RECOMMEND.getCode());
        CallbackRegistry.prepare(requestCode);
        CallbackRegistry.register(requestCode, listener);
        SdkLog.debug("-- RecommendNetworkCore openVideo in Activity --");
        SdkLog.debug("url      :" + videoQuery);
        activity.startActivityForResult(pvintent, requestCode);
    }

    /**
     * Posts the install report with category, source ad id, ad type and UDID plus AppConfig's
     * install parameters; StatusResponseHandler turns the reply into the callback's result.
     */
    void postAppInstall(String adIdFrom, String adType, ResultListener callback) {

        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        paramList.add(new BasicNameValuePair("category_id", AppConfig.getCategoryId()));
        paramList.add(new BasicNameValuePair("ad_id_from", adIdFrom));
        paramList.add(new BasicNameValuePair("ad_type", adType));
        paramList.add(new BasicNameValuePair("udid", AppConfig.getUdid()));
        paramList.addAll(AppConfig.getInstallParams());
        getApiClient().post(ApiEndpoint.RECOMMEND_L1_APP_INSTALL.getUrl(), paramList,
                new StatusResponseHandler(this, callback));
    }

    /**
     * Asks AdIdCache for this SDK type's ad id, with RegistrationCallback wrapping the caller's
     * callback.
     */
    void loadInstallStatus(ResultListener callback) {

        RegistrationCallback statusCallback = new RegistrationCallback(this, callback);
        new AdIdCache(sdkType).findAdId(statusCallback);
    }

    /**
     * Caches installed ad ids for 259200 s, which is 3 days. A null array caches an empty list.
     */
    void saveInstalledAdIds(JSONArray json) {

        // Both maps share the key adId + "_" + package, so one ad id listed with two packages
        // gives two entries, and a repeated pair collapses into one.
        Map<String, String> idPackages = new HashMap<String, String>();
        Map<String, String> packageAdIds = new HashMap<String, String>();

        if (json == null) {
            DataCache.put("packageInstalled_L7", new ArrayList<String>(), 259200);
        } else {
            for (int i = 0; i < json.length(); i++) {
                // An entry missing ad_id or default_package makes get or getString throw
                // JSONException; it is logged and skipped while the loop goes on.
                try {
                    JSONObject jo = json.getJSONObject(i);
                    Object pack = jo.get("default_package");
                    String adId = jo.getString("ad_id");
                    if (pack == null || pack == JSONObject.NULL || adId == null || adId == JSONObject.NULL) {
                        continue;
                    }
                    // For {"ad_id":"12","default_package":"com.a"} the key is "12_com.a"; "com.a"
                    // goes to idPackages and "12" to packageAdIds.
                    String key = adId + "_" + pack;
                    idPackages.put(key, (String) pack);
                    packageAdIds.put(key, adId);
                } catch (JSONException e) {
                    SdkLog.error(e);
                }
            }

            List<String> installedAdIds = new ArrayList<String>();
            Set<String> keys = idPackages.keySet();
            for (String key : keys) {
                // Only ad ids whose package SdkUtil.isInstalled accepts are cached; the same ad id
                // can appear twice if two of its packages pass.
                if (SdkUtil.isInstalled(idPackages.get(key))) {
                    installedAdIds.add(packageAdIds.get(key));
                }
            }
            DataCache.put("packageInstalled_L7", installedAdIds, 259200);
        }
    }

    /**
     * Returns the cached list as stored, or a new empty list when the cache returns null, so
     * callers never get null.
     */
    public static List<String> getInstalledAdIds() {

        @SuppressWarnings("unchecked")
        List<String> adIds = (List<String>) DataCache.get("packageInstalled_L7");
        if (adIds == null) {
            return new ArrayList<String>();
        }
        return adIds;
    }

    /**
     * Exceptions thrown while starting loadAdList are logged; results reach saveInstalledAdIds
     * through InstalledPackagesCallback.
     */
    public void fetchInstalledPackages() {

        InstalledPackagesCallback callback = new InstalledPackagesCallback(this);
        try {
            loadAdList(callback);
        } catch (Exception e) {
            SdkLog.error(e);
        }
    }

    public void showInLayout(Activity activity, ViewGroup layout, Rect area, AdModel adModel, String adKey,
            AdLayer layer, AdViewListener listener) {

        if (SdkUtil.checkContext(listener)) {
            // A null activity is reported through the three-argument onError with the
            // parameter-error code, message and error, and nothing is started.
            if (activity == null) {
                listener.onError(ErrorCode.VALDELIX_PARAMETER_ERROR.getCode(), ErrorCode.VALDELIX_PARAMETER_ERROR
                        .getMessage(), new ValdelixError(ErrorCode.VALDELIX_PARAMETER_ERROR));                
            } else {
                // AdTrackingCallback wraps AdAreaNativeCallback, which gets the activity, layout
                // and area; prepared is cleared before the tracking task is handed to TaskRunner.
                AdAreaNativeCallback adAreaCallback = new AdAreaNativeCallback(this, listener, activity,
                        layout, area, adModel, adKey, layer);
                AdTrackingCallback adTrackingCallback = new AdTrackingCallback(this, adAreaCallback, listener,
                        adModel, adKey, layer);

                prepared = false;
                TaskRunner.execute(null, adTrackingCallback);
            }
        }
    }

    /**
     * 初期化
     * @param callback
     */
    public void initialize(ResultListener callback) {

        RecommendInitFinishedCallback finished = new RecommendInitFinishedCallback(this, callback);
        InitCheckCallback check = new InitCheckCallback(this, finished, callback);

        SdkLog.debug("########## recommend initialize started. ##########");
        String value = null;
        // Without a context the flag is not read, value stays null and a request is always made.
        if (SdkUtil.hasContext()) {
            String cipherKey = preferences.get(RecommendConfig.getInitializedFlagKey());
            if (cipherKey != null) {
                value = CryptoUtil.decrypt("RecommendInitializedFlg", cipherKey);
            }
        }

        // Example: a stored flag that decrypts to "1" with UDID "abc" skips the request and the
        // callback receives "abc"; a missing flag or null UDID goes through InitCheckCallback,
        // then RecommendInitFinishedCallback.
        boolean cached = value != null && value.equals("1");
        if (!cached || AppConfig.getUdid() == null) {
            requestInitialization(check);
        } else {
            SdkLog.debug("########## recommend already initialized. ##########");
            if (callback != null) {
                callback.onSuccess(AppConfig.getUdid());
            }
        }
    }

    public void loadAppTemplate() {

        // Results pass back along RelayCallback, then CacheLoadCallback, then
        // RecommendSuccessCallback; RecommendAdManager.clearAll runs before either source is read.
        RecommendAdManager.clearAll();

        RecommendSuccessCallback preloadCallback = new RecommendSuccessCallback(this);
        CacheLoadCallback cacheCallback = new CacheLoadCallback(this, preloadCallback);

        try {
            if (SdkUtil.checkContext(cacheCallback)) {

                RelayCallback routeCallback2 = new RelayCallback(this, cacheCallback);
                JSONObject cacheJson = (JSONObject) DataCache.get("templatedata_L15");
                SdkLog.debug("########## L-15 chache json : " + cacheJson);
                // キャッシュに一覧があればそれを使い、無ければログイン後に取得する
                if (cacheJson != null && cacheJson.has("list")) {
                    SdkLog.debug("=== get Appli list (L15" + "_ADDATA_TEMPLATE_FOR_KEY) : cached");
                    RecommendAdManager.parseTemplateResponse(cacheJson, routeCallback2);
                } else {
                    // LoginCallback gets both the relay and the cache callback; an exception
                    // thrown while starting the login is only logged.
                    LoginCallback routeCallback = new LoginCallback(this, routeCallback2, cacheCallback);

                    try {
                        login(routeCallback);
                    } catch (Exception e) {
                        SdkLog.error(e);
                    }
                }
            }
        } catch (Exception e) {
            SdkLog.error(e);
        }
    }
}
