/*
 * Waits for an answer on whether a full-screen ad can be shown, and when the answer is the integer
 * 1 it posts AdDisplayRunnable to the activity's UI thread. The package-visible fields carry the
 * activity, listener, ad config, key and options, and the runnable reads them. Any other response,
 * including null or a Boolean true, is reported as no ad content through the listener's
 * three-argument onError.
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

/**
 * 広告表示のためのコールバック.
 */
final class AdDisplayCallback extends ResultListener {

    final RecommendNetworkCore manager;

    final Activity activity;

    final AdViewListener errorListener;

    final ViewGroup container;

    final Rect bounds;

    final AdModel adConfig;

    final String adKey;

    final AdLayer adOptions;

    /**
     * コンストラクタ.
     * @param m the api manager
     * @param activity the activity
     * @param errorListener the error listener
     * @param container the container
     * @param bounds the bounds
     * @param adConfig the ad_config
     * @param adKey the ad_key
     * @param adOptions the ad options
     */
    AdDisplayCallback(RecommendNetworkCore m,
            Activity activity, AdViewListener errorListener,
            final ViewGroup container, final Rect bounds, final AdModel adConfig,
            final String adKey, final AdLayer adOptions) {
        this.manager = m;
        this.activity = activity;
        this.errorListener = errorListener;
        this.container = container;
        this.bounds = bounds;
        this.adConfig = adConfig;
        this.adKey = adKey;
        this.adOptions = adOptions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object response) {
        // Only an Integer equal to 1 counts as success. For example, 0, 2 and the string "1" all
        // take the error branch.
        if (response instanceof Integer
                && ((Integer) response).intValue() == 1) {
            this.activity.runOnUiThread(new AdDisplayRunnable(this));
        } else {
            if (this.errorListener != null) {
                // The code and message are passed alongside the error object, so the listener gets
                // them without unpacking it.
                this.errorListener.onError(
                        ErrorCode.VALDELIX_NO_AD_CONTENT.getCode(),
                        ErrorCode.VALDELIX_NO_AD_CONTENT.getMessage(),
                        new ValdelixError(
                                ErrorCode.VALDELIX_NO_AD_CONTENT));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        // Failures from the request are forwarded as they are, but only when a listener is set.
        if (this.errorListener != null) {
            this.errorListener.onError(error);
        }
    }
}
