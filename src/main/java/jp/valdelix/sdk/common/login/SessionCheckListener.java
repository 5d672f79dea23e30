/*
 * Receives checkLoginStatus's result. A true value records the session as started and goes to
 * callback. Anything else clears the flag and calls createSession with createCallback, which in
 * startSession is a SessionStartListener.
 */
package jp.valdelix.sdk.common.login;

import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.cache.SdkLog;

/*
 * セッションチェック用リスナー
 * 渡された引数によってログイン処理するかを決める。
 */
final class SessionCheckListener extends ResultListener {

    private SessionManager manager;

    private ResultListener callback;

    private ResultListener createCallback;

    SessionCheckListener(SessionManager manager, ResultListener callback, ResultListener createCallback) {
        this.manager = manager;
        this.callback = callback;
        this.createCallback = createCallback;
    }

    @Override
    public final void onSuccess(Object response) {
        // Only a Boolean true counts as an existing session; false, null or any other object leads
        // to a new session.
        if ((response instanceof Boolean) && (Boolean) response) {
            SdkLog.logWithCaller("########## session already started. ##########");
            // すでにセッション作成済みなのでセッションフラグを立てて終了する。
            AppConfig.setSessionStarted(this.manager.sdkType, true);
            if (callback != null) {
                callback.onSuccess(response);
            }
        } else {
            SdkLog.logWithCaller("########## no session found. create new session ##########");
            AppConfig.setSessionStarted(this.manager.sdkType, false);
            manager.createSession(createCallback);
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        SdkLog.logWithCaller("########## session check failed. ##########");
        if (callback != null) {
            callback.onError(throwable);
        }
    }
}
