/*
 * Handles the reply to the login request that AutoLoginHandler makes with the stored login token.
 * The same four-flag check decides the outcome. A pass hands the reply to
 * KiwiBase.handleMessageLogin for the caller's handler. Anything else, including a failed result
 * check or a JSON error, ends with a login-failed result, since no further fallback follows.
 */
package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class AutoLoginTokenHandler extends Handler {

    private final Handler handler;
    /**
     * Used only to reach the shared KiwiBase.
     */
    final AutoLoginHandler autoLoginHandler;

    AutoLoginTokenHandler(AutoLoginHandler autoLoginHandler, Looper looper, Handler handler) {
        super(looper);
        this.autoLoginHandler = autoLoginHandler;
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Kiwi.STATUS_SUCCESS: {
                if (!autoLoginHandler.kiwiBase.checkResult(msg)) {
                    break;
                }
                try {
                    // API実行後の結果を取り出す
                    String resultStr = (String) msg.obj;
                    JSONObject jsonResult = new JSONObject(resultStr);
                    boolean success = jsonResult.getBoolean("status");

                    success = (success &&
                            jsonResult.has("login_status") &&
                            jsonResult.getBoolean("login_status") &&
                            jsonResult.has("app_id") &&
                            jsonResult.getString("app_id").equals(KiwiBase.getAppId()) &&
                            jsonResult.has("app_installed") &&
                            jsonResult.getBoolean("app_installed") );

                    if (success) {
                        // The debug message includes the stored login token.
                        Kiwi.debug("login succeeded. loginToken " + autoLoginHandler.kiwiBase.getLoginToken());
                        autoLoginHandler.kiwiBase.handleMessageLogin(handler, msg);
                        return;
                    }
                } catch (JSONException e) {
                    Kiwi.debug("login error. logintoken");
                    KiwiBase.error(e);
                }
                break;
            }
        }
        // Any non-success, as in AutoLoginHandler, reaches the caller as 2.
        KiwiBase.send(handler, msg, Kiwi.BROWSER_RESULT_LOGIN_NG);
    }
}
