/*
 * Passes each success and error result unchanged to the wrapped callback, and drops the result
 * when that callback is null.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.login.ResultListener;

final class ForwardCallback extends ResultListener {

    private ResultListener callback;

    ForwardCallback(RecommendNetworkCore core, ResultListener callback) {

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
