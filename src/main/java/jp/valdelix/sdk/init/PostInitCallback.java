/*
 * Runs the work that follows initialization, reached from SdkInitializer.runPostInitTasks through
 * UdidFetcher: it starts reward handling, refreshes the installed-package cache, resumes and
 * updates ValdelixCore, shows the first stacked ad and reloads the recommend templates.
 */
package jp.valdelix.sdk.init;

import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.video.AdStackRegistry;
import jp.valdelix.sdk.core.ValdelixCore;
import jp.valdelix.sdk.recommend.RecommendNetworkCore;
import jp.valdelix.sdk.applist.RewardManager;

final class PostInitCallback extends ResultListener {

    @Override
    public void onSuccess(Object obj) {

        RewardManager rewardManager = new RewardManager();
        rewardManager.start();
        RecommendNetworkCore recommend = new RecommendNetworkCore();
        recommend.fetchInstalledPackages();
        ValdelixCore valdelix = new ValdelixCore();
        valdelix.resume();
        valdelix.update();
        AdStackRegistry.showFirst();
        recommend.loadAppTemplate();
    }

    @Override
    public void onError(Throwable error) {}
}
