/*
 * Reads the login-check JSON reply and reports a Boolean to the ResultListener; errors from the
 * request are passed on unchanged.
 */
package jp.valdelix.sdk.common.login;

import jp.valdelix.sdk.common.cache.SdkLog;

import org.json.JSONObject;

/*
ログインチェック用リスナー 
戻り値としてBoolean値を返す 既にログイン済みの場合はtrue,statusがfalseまたは未ログインの場合はfalseを返す
*/
final class LoginCheckListener extends JsonHandler {

    private ResultListener callback;

    LoginCheckListener(SessionManager manager, ResultListener sdkSessionCheckListener) {
        this.callback = sdkSessionCheckListener;
    }

    @Override
    protected final void onError(Throwable throwable, JSONObject json) {
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    @Override
    protected final void onSuccess(JSONObject response) {
        try {
            SdkLog.logWithCaller(response.toString(4));
            // getBoolean throws when either key is missing or cannot be read as a boolean, and
            // that exception reaches the listener's onError through the catch below.
            if (response.getBoolean("status") && response.getBoolean("login_status")) {
                if (callback != null) {
                    // サーバー側でログイン状態。callbackにはtrueを戻す。
                    callback.onSuccess(true);
                }
            } else if (callback != null) {
                // サーバー側でまだログインしていない。
                callback.onSuccess(false);
            }
        } catch (final Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
