package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.network.ResultCallback;
import jp.valdelix.sdk.common.cache.InstallReporter;
import jp.valdelix.sdk.common.cache.Logger;

/**
 * 登録処理の完了コールバック.
 */
final class RegistrationDoneCallback extends ResultCallback {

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
    public final void onResult(Object result) {
        /* call app install reporter */
        new InstallReporter(this.parent.manager.context).report();
        // The installed flag is stored only after the report call returns, so a report that throws
        // leaves the install unregistered.
        Logger.debug("post install regist.");

        this.parent.manager.prefs.put(RecommendConfig.
                getInstalledFlagKey(), Boolean.valueOf(true));

        if (this.parent.onSuccess != null) {
            // The caller gets the same Boolean true that LoginCallback takes as success.
            this.parent.onSuccess.onResult(Boolean.valueOf(true));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        // On failure the flag stays unset, so the next init check tries registration again.
        if (this.parent.onSuccess != null) {
            this.parent.onSuccess.onError(error);
        }
    }
}
