/*
 * After a preceding check succeeds, decides whether the install registration still has to be sent,
 * using a boolean flag stored in the core's preferences. Failures are logged and handed to the
 * failure listener.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.cache.SdkLog;

/**
 * インストール登録状態を確認するコールバック.
 */
final class InitCheckCallback extends ResultListener {

    private RecommendNetworkCore manager;

    private ResultListener onSuccess;

    private ResultListener onFailure;

    /**
     * コンストラクタ.
     * @param m the api manager
     * @param success the on_success
     * @param fail the on_failure
     */
    InitCheckCallback(RecommendNetworkCore m,
            ResultListener success, ResultListener fail) {
        this.manager = m;
        this.onSuccess = success;
        this.onFailure = fail;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object result) {
        // The flag defaults to false, so a missing key means not yet registered.
        // RegistrationDoneCallback sets the flag to true.
        if (!this.manager.preferences.getPreferences().getBoolean(RecommendConfig.getInstalledFlagKey(), false)) {
            /* 未登録ならインストール登録へ */
            this.manager.loadInstallStatus(this.onSuccess);
        } else {
            SdkLog.debug("########## recommend initialize finished. ##########");
            /* チェック完了してるので次へ */
            if (this.onFailure != null) {
                // When registration is already done, the listener held as onFailure is the one
                // that receives success with true. The onSuccess listener is used only on the
                // registration path.
                this.onFailure.onSuccess(true);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        // The failure listener receives the original error.
        SdkLog.debug("### failed to get category_id/country_id.");
        if (this.onFailure != null) {
            this.onFailure.onError(error);
        }
    }
}
