/*
 * Receives the ad list fetched by RecommendNetworkCore.fetchInstalledPackages and hands a
 * JSONArray result to saveInstalledAdIds; errors are only logged.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

import org.json.JSONArray;

final class InstalledPackagesCallback extends ResultListener {

    private RecommendNetworkCore core;

    InstalledPackagesCallback(RecommendNetworkCore core) {

        super();
        this.core = core;
    }

    @Override
    public void onSuccess(Object arglist) {

        // Any other result, null included, is ignored, so the null branch of saveInstalledAdIds is
        // never reached from here.
        if (arglist instanceof JSONArray) {
            JSONArray json = (JSONArray) arglist;
            core.saveInstalledAdIds(json);
        }
    }

    @Override
    public void onError(Throwable error) {

        SdkLog.error(error);
    }
}
