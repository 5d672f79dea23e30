/*
 * Completes install registration. After the install post succeeds, it writes the advertising-ID
 * cache file with the ID, the tracking-limited flag as a string, the device key and the package
 * name. It then sets the installed flag and reports true to the parent's listener.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.cache.AdIdCache;
import jp.valdelix.sdk.common.cache.AdIdManager;
import jp.valdelix.sdk.common.cache.SdkLog;

/**
 * 登録処理の完了コールバック.
 */
final class RegistrationDoneCallback extends ResultListener {

    private RegistrationCallback parent;

    /**
     * コンストラクタ.
     * @param parent 親
     */
    RegistrationDoneCallback(RegistrationCallback parent) {
        super();
        this.parent = parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object result) {
        /* call app install reporter */
        new AdIdCache(this.parent.manager.sdkType).saveAdIdFile(AdIdManager.getAdId(),
                String.valueOf(AdIdManager.isAdTrackingLimited()), AppConfig.getDeviceKey(), AppConfig.getContext().getPackageName());
        SdkLog.debug("post install regist.");

        // Setting this flag makes InitCheckCallback skip the registration path on later checks.
        this.parent.manager.preferences.put(RecommendConfig.
                getInstalledFlagKey(), true);

        // The parent's success listener receives true.
        if (this.parent.onSuccess != null) {
            this.parent.onSuccess.onSuccess(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        // A failed install post leaves the installed flag unset, so InitCheckCallback will take
        // the registration path again.
        if (this.parent.onSuccess != null) {
            this.parent.onSuccess.onError(error);
        }
    }
}
