package jp.obririx.mfcsp.proxy;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Follows the rewarded video's events as AdMob_VS_* codes: Loading until loaded (Ready) or failed
 * (Failed, with the reason), then Watching once started and Finished once rewarded. A video closed
 * before its reward goes back to Invalid.
 */
final class AdMobListener implements RewardedVideoAdListener {
    /**
     * Volatile, so a read from another thread sees the latest status the callbacks wrote.
     */
    private volatile int status = AdMobWrapper.AdMob_VS_Invalid;
    private volatile boolean ready;
    private String failReason = "";

    final int getStatus() {
        return status;
    }

    final void setStatus(int status) {
        this.status = status;
    }

    final void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Sets Finished without waiting for onRewarded.
     */
    final void forceFinish() {
        status = AdMobWrapper.AdMob_VS_Finished;
    }

    final String getFailReason() {
        return failReason;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        ready = true;
        // ready is written before status, so a reader that sees Ready also finds ready true.
        status = AdMobWrapper.AdMob_VS_Ready;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        ready = false;
        failReason = "error code " + errorCode;
        status = AdMobWrapper.AdMob_VS_Failed;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Once opened, the video is no longer ready to show.
        ready = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        status = AdMobWrapper.AdMob_VS_Watching;
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewarded(RewardItem reward) {
        status = AdMobWrapper.AdMob_VS_Finished;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Keeps Finished when the reward came before the close, so the reward is not lost.
        if (status != AdMobWrapper.AdMob_VS_Finished) {
            status = AdMobWrapper.AdMob_VS_Invalid;
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }
}
