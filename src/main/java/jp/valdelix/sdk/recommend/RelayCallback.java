/*
 * Forwards each success and error result unchanged to the wrapped callback; loadAppTemplate places
 * it between the template source and CacheLoadCallback, and results are dropped when that callback
 * is null.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.login.ResultListener;

final class RelayCallback extends ResultListener {

    private ResultListener callback;

    RelayCallback(RecommendNetworkCore core, ResultListener callback) {

        super();
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object obj) {

        if (callback != null) {
            callback.onSuccess(obj);
        }
    }

    @Override
    public void onError(Throwable e) {

        if (callback != null) {
            callback.onError(e);
        }
    }
}
