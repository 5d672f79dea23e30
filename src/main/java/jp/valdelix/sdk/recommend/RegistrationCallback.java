/*
 * Takes the advertising ID and referrer, sends the app-install registration through the core, and
 * lets RegistrationDoneCallback finish. That completion callback reads the package-visible fields
 * of this class.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.login.ResultListener;

/**
 * 登録処理のコールバック.
 */
final class RegistrationCallback extends ResultListener {

    final RecommendNetworkCore manager;

    final ResultListener onSuccess;

    /**
     * コンストラクタ.
     * @param m the api manager
     * @param success the on_success
     */
    RegistrationCallback(RecommendNetworkCore m, ResultListener success) {
        this.manager = m;
        this.onSuccess = success;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object response) {
        // Both values stay null when the response is null, and the install post is still made.
        String advertisingId = null;
        String referrer = null;
        if (response != null) {
            // A non-null response is read as a String array, with the advertising ID at index 0
            // and the referrer at index 1.
            String[] tmp = (String[]) response;
            advertisingId = tmp[0];
            referrer = tmp[1];
        }

        ResultListener regist = new RegistrationDoneCallback(this);
        this.manager.postAppInstall(
                advertisingId, referrer, regist);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        // Failures go to the success listener's onError, because that is the only listener this
        // class holds.
        if (this.onSuccess != null) {
            this.onSuccess.onError(error);
        }
    }
}
