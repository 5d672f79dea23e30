/*
 * Opens a full-screen ad on the UI thread using the values held by the AdDisplayCallback that
 * posted it.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.video.FullScreenAd;

/**
 * 広告表示の為のRunnable.
 */
final class AdDisplayRunnable implements Runnable {

    private AdDisplayCallback parent;

    /**
     * コンストラクタ.
     * @param parent 親
     */
    AdDisplayRunnable(AdDisplayCallback parent) {
        this.parent = parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // A new FullScreenAd is built on each run, and nothing here catches exceptions thrown by
        // open.
        new FullScreenAd(this.parent.activity, this.parent.manager.sdkType,
                this.parent.errorListener).open(this.parent.adConfig,
                        this.parent.adKey, this.parent.adOptions);
    }
}
