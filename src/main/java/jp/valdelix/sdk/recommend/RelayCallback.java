package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.net.Callback;

/**
 * Passes both outcomes through unchanged. A null target drops them silently.
 */
final class RelayCallback extends Callback {

    private Callback callback;

    RelayCallback(RecommendNetworkCore core, Callback callback) {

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
    public void onFailure(Throwable e) {

        if (callback != null) {
            callback.onFailure(e);
        }
    }
}
