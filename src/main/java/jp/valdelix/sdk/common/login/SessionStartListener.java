/*
 * Passes createSession's result to the caller's listener after recording it in AppConfig: success
 * marks the SDK type's session as started, and an error marks it not started.
 */
package jp.valdelix.sdk.common.login;

import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.cache.SdkLog;

/*
ログイン処理用リスナー
createSession実行後、セッション管理フラグを設定して、ログイン成功した場合の処理を行う
*/
final class SessionStartListener extends ResultListener {

    private SessionManager manager;

    private ResultListener callback;

    SessionStartListener(SessionManager manager, ResultListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object response) {
        SdkLog.logWithCaller("########## session start successful. ##########");
        AppConfig.setSessionStarted(this.manager.sdkType, true);
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        // Logs getMessage, so throwable must not be null here.
        SdkLog.logWithCaller(throwable.getMessage());
        AppConfig.setSessionStarted(this.manager.sdkType, false);
        if (callback != null) {
            callback.onError(throwable);
        }
    }
}
