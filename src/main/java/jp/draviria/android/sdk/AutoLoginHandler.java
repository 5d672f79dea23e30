/*
 * Handles the reply to an automatic-login check. When status, login_status, a matching app_id and
 * app_installed are all true, the reply is handed to KiwiBase.handleMessageLogin with the caller's
 * handler. Otherwise, if a login token is stored, the login URL is posted with that token and the
 * reply goes to an AutoLoginTokenHandler on the caller's looper. With no token, the caller gets a
 * login-failed result.
 */
package jp.draviria.android.sdk;

import org.apache.http.message.BasicNameValuePair;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.draviria.android.sdk.util.WebAPI;

import org.json.JSONException;
import org.json.JSONObject;

class AutoLoginHandler extends Handler {

    /**
     * Package-visible so AutoLoginTokenHandler can reach the same KiwiBase.
     */
    final KiwiBase kiwiBase;
    private final Handler handler;
    private final Integer connTimeout;
    private final Integer soTimeout;

    AutoLoginHandler(KiwiBase kiwiBase, Looper looper,
                     Handler handler, Integer connTimeout, Integer soTimeout) {
        super(looper);
        this.kiwiBase = kiwiBase;
        this.handler = handler;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Kiwi.STATUS_SUCCESS: {
                if (!kiwiBase.checkResult(msg)) {
                    break;
                }
                try {
                    // API実行後の結果を取り出す
                    String resultStr = (String) msg.obj;
                    JSONObject jsonResult = new JSONObject(resultStr);
                    boolean success = jsonResult.getBoolean("status");

                    // The has() guards keep absent keys from throwing; bad JSON or an absent
                    // "status" key throws JSONException, which is logged and falls through to the
                    // token path.
                    success = (success &&
                            jsonResult.has("login_status") &&
                            jsonResult.getBoolean("login_status") &&
                            jsonResult.has("app_id") &&
                            jsonResult.getString("app_id").equals(KiwiBase.getAppId()) &&
                            jsonResult.has("app_installed") &&
                            jsonResult.getBoolean("app_installed"));

                    if (success) {
                        Kiwi.debug("login succeeded. autoLogin");
                        kiwiBase.handleMessageLogin(handler, msg);
                        return;
                    }
                } catch (JSONException e) {
                    Kiwi.debug("login error. autoLogin");
                    KiwiBase.error(e);
                }
                break;
            }
        }

        String loginToken = kiwiBase.getLoginToken();
        if (loginToken == null) {
            KiwiBase.send(handler, msg, Kiwi.BROWSER_RESULT_LOGIN_NG);
        } else {
            // The token handler is built on the caller's looper, so the caller's handler must be
            // non-null when this path runs.
            WebAPI.post(new AutoLoginTokenHandler(AutoLoginHandler.this
                            , handler.getLooper(), handler)
                    , kiwiBase.context, KiwiBase.URL_LOGIN
                    , connTimeout, soTimeout
                    , new BasicNameValuePair("app_auth_token", loginToken)
                    , new BasicNameValuePair("method", "app_auth_token"));
        }
    }
}
