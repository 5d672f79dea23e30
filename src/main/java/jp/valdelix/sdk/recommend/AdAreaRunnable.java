/*
 * Runs on the UI thread, re-checks the core's prepared flag, then builds a PopupView and shows the
 * received content in the parent callback's container and bounds.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.video.PopupView;

/**
 * 領域表示のためのRunnable.
 */
final class AdAreaRunnable implements Runnable {

    private AdAreaNativeCallback parent;

    private String content;

    /**
     * コンストラクタ.
     * @param parent 親
     * @param content banner content
     */
    AdAreaRunnable(AdAreaNativeCallback parent, String content) {
        this.parent = parent;
        this.content = content;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // This is the second check of prepared, now on the UI thread. If it is set, no popup is
        // created and no-ad-content is reported.
        if (this.parent.manager.prepared) {
            /* UIスレッドで再度チェック */
            this.parent.errorListener.onError(new ValdelixError(
                    ErrorCode.VALDELIX_NO_AD_CONTENT));
        } else {
            try {
                PopupView popup = new PopupView(this.parent.activity,
                        this.parent.manager.sdkType,
                        this.parent.errorListener);
                popup.showView(this.parent.container, this.parent.bounds,
                        this.parent.adConfig, this.parent.adContent,
                        this.parent.adOptions, this.content);
            } catch (Exception e) {
                // Exceptions from building or showing the popup are only logged, so the error
                // listener is not told about them.
                SdkLog.error(e);
            }
        }
    }
}
