/*
 * Interprets the login API's JSON reply and reports the outcome to a ResultListener. Both
 * callbacks first clear SessionManager.sessionBusy, which lets LoginTask.isReady return true again
 * for the next login. A reply counts as success only when status is true and error_code equals the
 * success value; the SDK type is then marked logged in through AppConfig and the listener gets
 * true. Other replies are mapped to ValdelixError codes.
 */
package jp.valdelix.sdk.common.login;

import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログインAPI応答の JSON ハンドラ
 */
final class LoginResponseHandler extends JsonHandler {
    
    private SessionManager manager;
    private ResultListener listener;
    
    LoginResponseHandler(SessionManager manager, ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    protected final void onSuccess(JSONObject jsonObject) {
        // Cleared before parsing, so the flag is released even when the JSON is malformed.
        SessionManager.sessionBusy = false;
        try {
            // Checks run in order: success, then the specific error_code for a login error, then
            // kind "parameter_error", else an unexpected error. A missing status, error_code or
            // kind key throws JSONException into the catch, as with a failed reply that has an
            // unmatched error_code and no kind.
            if (jsonObject.getBoolean("status") &&
                    "100000000".equals(jsonObject.getString("error_code"))) {
                // success
                AppConfig.markLoggedIn(manager.sdkType, true);
                SdkLog.logWithCaller("<<<<< login completed ("+manager.sdkType.getName()+")");
                listener.onSuccess(true);
                
            } else
            if ("202403001".equals(jsonObject.getString("error_code"))) {
                // error :login api
                SdkLog.logWithCaller("<<<<< login failed ("+manager.sdkType.getName()+")");
                listener.onError(new ValdelixError(ErrorCode.VALDELIX_AUTH_LOGIN_ERROR));
                
            } else
            if ("parameter_error".equals(jsonObject.getString("kind"))) {
                // error :parameter
                SdkLog.logWithCaller("<<<<< login failed ("+manager.sdkType.getName()+")");
                listener.onError(new ValdelixError(ErrorCode.VALDELIX_PARAMETER_ERROR));
                
            } else {
                // unknown error
                SdkLog.logWithCaller("<<<<< login failed ("+manager.sdkType.getName()+")");
                listener.onError(new ValdelixError(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
            }
        } catch (JSONException e) {
            SdkLog.logException(e);
            SdkLog.logWithCaller("<<<<< login failed ("+manager.sdkType.getName()+")");
            // Here the listener receives the raw JSONException, not a ValdelixError.
            listener.onError(e);
        }
    }

    @Override
    protected final void onError(Throwable t, JSONObject result) {
        SessionManager.sessionBusy = false;
        listener.onError(t);
    }

}
