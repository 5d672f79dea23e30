package jp.obririx.mfcsp.proxy;

/** Shows the loaded rewarded video; without one the show fails. */
final class AdMobShowTask implements Runnable {
    @Override
    public final void run() {
        if (AdMobWrapper.mVideoAd.isLoaded()) {
            AdMobWrapper.mVideoAd.show();
        } else {
            // Only the status changes here; failReason keeps whatever the last load failure set.
            AdMobWrapper.mAdMobListener.setStatus(AdMobWrapper.AdMob_VS_Failed);
        }
    }
}
