package jp.obririx.mfcsp.proxy;

import com.google.android.gms.ads.AdRequest;

/** Loads a rewarded video for the ad unit; the listener follows it from Loading. */
final class AdMobLoadTask implements Runnable {
    private final String unitId;

    AdMobLoadTask(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public final void run() {
        // Reset first so a stale Ready or Finished is not read while the new load runs.
        AdMobWrapper.mAdMobListener.setReady(false);
        AdMobWrapper.mAdMobListener.setStatus(AdMobWrapper.AdMob_VS_Loading);
        AdMobWrapper.mVideoAd.loadAd(unitId, new AdRequest.Builder().build());
    }
}
