package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.net.Callback;

/**
 * Passes results through unchanged and ignores the core argument.
 */
final class ForwardCallback extends Callback {

    private Callback callback;

    ForwardCallback(RecommendNetworkCore core, Callback callback) {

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
