/* Stand-in for Google Mobile Ads' rewarded video, with no network: a load of a well-formed ad unit
 * id succeeds and any other fails with ERROR_CODE_INVALID_REQUEST; a show of a loaded video plays
 * it through, reporting each step to the listener on the main thread as the service would. */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored; only the id's form decides the load.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        final boolean valid = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
        handler.post(() -> {
            loaded = valid;
            if (valid) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> listener.onRewardedVideoAdOpened());
        handler.post(() -> listener.onRewardedVideoStarted());
        handler.post(() -> listener.onRewardedVideoCompleted());
        handler.post(() -> listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "reward";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        }));
        handler.post(() -> listener.onRewardedVideoAdClosed());
    }
}
