/*
 * A conditional task whose readiness depends on SdkUtil reporting the SDK as initialized. When it
 * finishes, it decides whether a recommended ad template may be shown. onFinished checks, in
 * order, the readiness result, whether ad tracking is limited, and the core's prepared flag, and
 * it asks RecommendAdManager to show the template only when all of them pass. The outcome of the
 * show request and most errors go to the ResultListener, but the prepared case goes to the
 * AdViewListener.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.AdViewListener;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.ConditionalTask;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.cache.AdIdManager;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.video.RecommendAdManager;

/**
 * トラッキング制限のコールバック.
 */
final class AdTrackingCallback extends ConditionalTask {

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isReady() {
        // The readiness condition is whether SdkUtil reports the SDK as initialized.
        return SdkUtil.isInitialized();
    }

    private RecommendNetworkCore manager;

    private ResultListener onResult;

    private AdViewListener errorListener;

    private AdModel adConfig;

    private String adKey;

    private AdLayer adOptions;

    /**
     * コンストラクタ.
     * @param m the api manager
     * @param onResult the callback
     * @param errorListener the error listener
     * @param adConfig the ad_config
     * @param adKey the ad_key
     * @param adOptions the ad options
     */
    AdTrackingCallback(RecommendNetworkCore m, ResultListener onResult,
            AdViewListener errorListener, AdModel adConfig, String adKey,
            AdLayer adOptions) {
        super();
        this.manager = m;
        this.onResult = onResult;
        this.errorListener = errorListener;
        this.adConfig = adConfig;
        this.adKey = adKey;
        this.adOptions = adOptions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onFinished(boolean result) {
        // A false result is reported to onResult as a need-to-initialize error, and nothing is
        // shown.
        if (!result) {
            if (this.onResult != null) {
                this.onResult.onError(new ValdelixError(
                        ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
            }
        } else if (AdIdManager.isAdTrackingLimited()) {
            // Limited ad tracking blocks the show and is reported under its own error code.
            if (this.onResult != null) {
                this.onResult.onError(new ValdelixError(
                        ErrorCode.VALDELIX_AD_TRACKING_LIMITED));
            }
        } else {
            // This branch reports to errorListener rather than onResult, and it returns without
            // showing anything.
            if (this.manager.prepared) {
                this.errorListener.onError(new ValdelixError(
                        ErrorCode.VALDELIX_NO_AD_CONTENT));
                return;
            }

            try {
                // The config's number, the key and the options select the template, and onResult
                // receives the outcome of the show.
                RecommendAdManager.showAdTemplate(this.adConfig.getNumber(),
                        this.adKey, this.adOptions, this.onResult);
            } catch (Exception ex) {
                // Exceptions thrown while starting the show are logged, then passed to onResult
                // when one is set.
                SdkLog.error(ex);
                if (this.onResult != null) {
                    this.onResult.onError(ex);
                }
            }
        }
    }

}
