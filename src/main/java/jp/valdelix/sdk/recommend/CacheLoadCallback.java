package jp.valdelix.sdk.recommend;

import org.json.JSONObject;

import jp.valdelix.sdk.common.LocalCache;
import jp.valdelix.sdk.common.network.ResultCallback;
import jp.valdelix.sdk.common.cache.Logger;
import jp.valdelix.sdk.common.video.RecommendAdManager;

/**
 * recommend_l14のcacheのコールバック.
 */
final class CacheLoadCallback extends ResultCallback {

    private RecommendNetworkCore manager;

    private ResultCallback onSuccess;

    /**
     * constructor.
     * @param m the api manager
     * @param success the on_success
     */
    CacheLoadCallback(RecommendNetworkCore m, ResultCallback success) {
        this.manager = m;
        this.onSuccess = success;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResult(Object result) {
        try {
            // Templates are downloaded before the ad data is checked, whatever the cache holds.
            RecommendAdManager.downloadAllTemplates();
            RecommendNetworkCore m = this.manager;

            ResultCallback onSuccess = this.onSuccess;
            // The ad data step runs only when this check on onSuccess passes; otherwise nothing
            // more is done.
            if (android.support.a.a.g.a(onSuccess)) {
                AdDataCallback adDataCallback = new AdDataCallback(m, onSuccess);

                /* キャッシュがあればそれを使う */
                JSONObject adCache = (JSONObject) LocalCache
                        .get("responseaddata_L14");
                Logger.debug("########## L-14 chache json : " + adCache);
                // A cached entry counts only if it has a "list" key; a cache without it is treated
                // like no cache and fetched again.
                if (adCache != null && adCache.has("list")) {
                    Logger.debug("=== get Appli list (L14_ADDATA_DISPLAY_FOR_KEY) : cached");
                    RecommendAdManager.parseAdResponse(adCache, adDataCallback);
                } else {
                    /* キャッシュがなければ取得し直す */
                    AppListCallback appListCallback = new AppListCallback(m, adDataCallback, onSuccess);
                    // The chain on a cache miss is display-data login, then app list, then the
                    // same AdDataCallback used for cached data.
                    DisplayDataLoginCallback loginCallback = new DisplayDataLoginCallback(m,
                            appListCallback, onSuccess);
                    try {
                        m.requestDisplayData(loginCallback);
                    } catch (Exception ex) {
                        // A failed request is only logged and onSuccess is never called, so the
                        // caller waits without a result.
                        Logger.error(ex);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        Logger.error(error);
    }
}
