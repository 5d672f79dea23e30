/*
 * After a preceding step succeeds, starts the template downloads and then gets the L14 ad data,
 * from the data cache when it is there or from the network otherwise. Both paths end in a
 * ForwardCallback wrapping the caller's listener, so the caller sees the same kind of result
 * whichever source was used. Errors thrown anywhere in onSuccess are logged, and only an exception
 * from starting the login also reaches the caller.
 */
package jp.valdelix.sdk.recommend;

import org.json.JSONObject;

import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.video.RecommendAdManager;

/**
 * recommend_l14のcacheのコールバック.
 */
final class CacheLoadCallback extends ResultListener {

    private RecommendNetworkCore manager;

    private ResultListener onSuccess;

    /**
     * constructor.
     * @param m the api manager
     * @param success the on_success
     */
    CacheLoadCallback(RecommendNetworkCore m, ResultListener success) {
        this.manager = m;
        this.onSuccess = success;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object result) {
        try {
            // Template downloads start before the context check, so they run even when the
            // listener fails that check.
            RecommendAdManager.downloadAllTemplates();

            // When this check fails, nothing further happens and the caller gets no callback.
            if (SdkUtil.checkContext(onSuccess)) {
                ForwardCallback adDataCallback = new ForwardCallback(this.manager, onSuccess);

                /* キャッシュがあればそれを使う */
                JSONObject adCache = (JSONObject) DataCache
                        .get("responseaddata_L14");
                SdkLog.debug("########## L-14 chache json : " + adCache);
                // A cached object without a list key is treated as a miss, and the data is fetched
                // again.
                if (adCache != null && adCache.has("list")) {
                    SdkLog.debug("=== get Appli list (L14_ADDATA_DISPLAY_FOR_KEY) : cached");
                    RecommendAdManager.parseAdResponse(adCache, adDataCallback);
                } else {
                    /* キャッシュがなければ取得し直す */
                    AppListCallback appListCallback = new AppListCallback(this.manager, adDataCallback, onSuccess);
                    // The chain on a cache miss is display-data login, then app list, then the
                    // same ForwardCallback used for cached data.
                    DisplayDataLoginCallback loginCallback = new DisplayDataLoginCallback(this.manager,
                            appListCallback, onSuccess);
                    try {
                        // A synchronous exception from starting the login is logged and then
                        // forwarded to the caller's onError.
                        this.manager.login(loginCallback);
                    } catch (Exception ex) {
                        SdkLog.error(ex);
                        onSuccess.onError(ex);
                    }
                }
            }
        } catch (Exception ex) {
            SdkLog.error(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        // Errors from the preceding step are only logged and do not reach the caller.
        SdkLog.error(error);
    }
}
