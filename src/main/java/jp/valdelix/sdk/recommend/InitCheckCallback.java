package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.network.ResultCallback;
import jp.valdelix.sdk.common.cache.Logger;

/**
 * インストール登録状態を確認するコールバック.
 */
final class InitCheckCallback extends ResultCallback {

    private RecommendNetworkCore manager;

    private ResultCallback onSuccess;

    private ResultCallback onFailure;

    /**
     * コンストラクタ.
     * @param m the api manager
     * @param success the on_success
     * @param fail the on_failure
     */
    InitCheckCallback(RecommendNetworkCore m,
            ResultCallback success, ResultCallback fail) {
        this.manager = m;
        this.onSuccess = success;
        this.onFailure = fail;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResult(Object result) {
        // A missing flag counts as not registered, so a fresh install always goes through
        // registration.
        if (!this.manager.prefs.getPreferences().getBoolean(RecommendConfig.getInstalledFlagKey(), false)) {
            /* 未登録ならインストール登録へ */
            RecommendNetworkCore.startInstallRegistration(this.manager, this.onSuccess);
        } else {
            // The success path ends up calling onFailure.onResult with true; the onFailure field
            // here carries the next step, not only failures.
            Logger.debug("########## recommend initialize finished. ##########");
            /* チェック完了してるので次へ */
            if (this.onFailure != null) {
                this.onFailure.onResult(Boolean.valueOf(true));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        // Errors are forwarded as they are; nothing is retried.
        Logger.debug("### failed to get category_id/country_id.");
        if (this.onFailure != null) {
            this.onFailure.onError(error);
        }
    }
}
