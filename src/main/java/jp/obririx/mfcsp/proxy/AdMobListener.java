package jp.obririx.mfcsp.proxy;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Follows the rewarded video's events as AdMob_VS_* codes: Loading until loaded (Ready) or failed
 * (Failed, with the reason), then Watching once started and Finished once rewarded. A video closed
 * before its reward goes back to Invalid.
 */
final class AdMobListener implements RewardedVideoAdListener {
    static final int STATUS_INVALID = 0;
    static final int STATUS_LOADING = 1;
    static final int STATUS_READY = 2;
    static final int STATUS_WATCHING = 4;
    static final int STATUS_FINISHED = 5;
    static final int STATUS_FAILED = 6;

    private volatile int status = STATUS_INVALID;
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

    final void forceFinish() {
        status = STATUS_FINISHED;
    }

    final String getFailReason() {
        return failReason;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        ready = true;
        status = STATUS_READY;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        ready = false;
        failReason = "error code " + errorCode;
        status = STATUS_FAILED;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        ready = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        status = STATUS_WATCHING;
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewarded(RewardItem reward) {
        status = STATUS_FINISHED;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (status != STATUS_FINISHED) {
            status = STATUS_INVALID;
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }
}
