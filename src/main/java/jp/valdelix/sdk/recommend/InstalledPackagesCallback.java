package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.cache.Logger;
import jp.valdelix.sdk.common.net.Callback;

import org.json.JSONArray;

/**
 * Stores the ad list as installed ad ids. A result that is not a JSONArray is ignored.
 */
final class InstalledPackagesCallback extends Callback {

    private RecommendNetworkCore core;

    InstalledPackagesCallback(RecommendNetworkCore core) {

        super();
        this.core = core;
    }

    @Override
    public void onSuccess(Object arglist) {

        // Other result types are ignored, so the cache keeps its old value.
        if (arglist instanceof JSONArray) {
            JSONArray json = (JSONArray) arglist;
            core.saveInstalledAdIds(json);
        }
    }

    @Override
    public void onFailure(Throwable error) {

        Logger.error(error);
    }
}
