/*
 * Receives the result of a request for native ad-area content and, when a usable string arrives,
 * hands it to the UI thread to be shown inside a given container and bounds. The constructor keeps
 * every argument, and AdAreaRunnable reads these package-visible fields directly. A non-string
 * response ends as a parameter error in the AdViewListener, and unusable content ends as a
 * no-ad-content error there.
 */
package jp.valdelix.sdk.recommend;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;

import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.AdViewListener;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.cache.SdkLog;

/**
 * ネイティブ広告領域表示のためのコールバック.
 */
final class AdAreaNativeCallback extends ResultListener {

    /**
     * Shared core whose prepared flag and sdkType are read here and by AdAreaRunnable.
     */
    final RecommendNetworkCore manager;

    final AdViewListener errorListener;

    final Activity activity;

    final ViewGroup container;

    final Rect bounds;

    final AdModel adConfig;

    final String adContent;

    final AdLayer adOptions;

    /**
     * コンストラクタ.
     * @param m the api manager
     * @param errorListener the error listener
     * @param activity the activity
     * @param container the container
     * @param bounds the bounds
     * @param adConfig the ad config
     * @param adContent the ad content
     * @param adOptions the ad options
     */
    AdAreaNativeCallback(RecommendNetworkCore m,
            AdViewListener errorListener, Activity activity,
            ViewGroup container, Rect bounds, final AdModel adConfig,
            final String adContent, final AdLayer adOptions) {
        this.manager = m;
        this.errorListener = errorListener;
        this.activity = activity;
        this.container = container;
        this.bounds = bounds;
        this.adConfig = adConfig;
        this.adContent = adContent;
        this.adOptions = adOptions;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object response) {
        // A null response also fails instanceof, so null arrives here as a parameter error and
        // never reaches the null check below.
        if (!(response instanceof String)) {
            this.errorListener.onError(new ValdelixError(
                    ErrorCode.VALDELIX_PARAMETER_ERROR));
            SdkLog.debug("########## openAdAreaNative parameter error ##########");
            return;
        }

        final String content = (String) response;
        // Content of length zero or one counts as empty, so a one-character body is rejected. The
        // prepared flag is checked here on the calling thread and again in AdAreaRunnable, because
        // the UI thread runs the display later.
        if (content == null || content.length() <= 1 || this.manager.prepared) {
            this.errorListener.onError(new ValdelixError(
                    ErrorCode.VALDELIX_NO_AD_CONTENT));
        } else {
            /* ここからはUIスレッド */
            this.activity.runOnUiThread(new AdAreaRunnable(this, content));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        // Failures from the request pass through unchanged, and they are dropped when no listener
        // is set.
        if (this.errorListener != null) {
            this.errorListener.onError(error);
        }
    }
}
