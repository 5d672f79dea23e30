/*
 * Prepares rewarded video ads for AdMobWrapper. It creates the shared listener and initializes
 * AppLovin with the stored activity. It then fetches the rewarded ad instance, attaches the
 * listener, and resets the listener to status 0 and not ready.
 */
package jp.obririx.mfcsp.proxy;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;

final class AdMobInitRunnable implements Runnable {
    AdMobInitRunnable() {
    }

    public final void run() {
        AdMobWrapper.mAdMobListener = new AdMobListener();
        AppLovinSdk.initializeSdk(AdMobWrapper.m_activity);
        AdMobWrapper.mVideoAd = MobileAds.getRewardedVideoAdInstance(AdMobWrapper.m_activity);
        AdMobWrapper.mVideoAd.setRewardedVideoAdListener(AdMobWrapper.mAdMobListener);
        AdMobWrapper.mAdMobListener.setStatus(0);
        AdMobWrapper.mAdMobListener.setReady(false);
    }
}
