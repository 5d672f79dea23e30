/*
 * Checks a login-status reply and, when it shows an active login for this app, requests the login
 * URL with the inner login handler receiving that reply. Any other outcome falls back to the
 * stored login token. With no token the caller's handler gets a login-failed result. Otherwise the
 * login URL is posted with the token, and its reply goes to an AutoLoginFallbackTokenHandler,
 * which makes the last try. The timeouts and handlers are passed down this chain unchanged.
 */
package jp.draviria.android.sdk;

import org.apache.http.message.BasicNameValuePair;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.draviria.android.sdk.util.WebAPI;

import org.json.JSONObject;

class AutoLoginFallbackHandler extends Handler {

    /**
     * Package-visible so the token handler created below can reach the same KiwiBase through this
     * object.
     */
    final KiwiBase kiwiBase;
    private final Handler innerHandlerLogin;
    private final Integer connTimeout;
    private final Integer soTimeout;
    private final Handler handler;

    AutoLoginFallbackHandler(KiwiBase kiwiBase, Looper looper,
                                    Handler innerHandlerLogin, Integer connTimeout, Integer soTimeout
        , Handler handler) {
        super(looper);
        this.kiwiBase = kiwiBase;
        this.innerHandlerLogin = innerHandlerLogin;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Kiwi.STATUS_SUCCESS: {
                // A reply that fails the shared result check skips parsing and goes straight to
                // the token fallback.
                if (!kiwiBase.checkResult(msg)) {
                    break;
                }
                try {
                    // API実行後の結果を取り出す
                    String resultStr = (String) msg.obj;
                    JSONObject jsonResult = new JSONObject(resultStr);
                    boolean success = jsonResult.getBoolean("status");

                    // All four flags must hold; the has() guards make an absent key count as
                    // failure instead of throwing, while an absent "status" key throws and is
                    // caught below.
                    success = (success &&
                            jsonResult.has("login_status") &&
                            jsonResult.getBoolean("login_status") &&
                            jsonResult.has("app_id") &&
                            jsonResult.getString("app_id").equals(KiwiBase.getAppId()) &&
                            jsonResult.has("app_installed") &&
                            jsonResult.getBoolean("app_installed") );

                    if (success) {
                        Kiwi.debug("login succeeded. autoLogin ");
                        WebAPI.post(innerHandlerLogin, kiwiBase.context, KiwiBase.URL_LOGIN,
                                connTimeout, soTimeout);
                        // Returning here is what keeps a good reply from also reaching the token
                        // fallback below.
                        return;
                    }
                } catch (Exception e) {
                    KiwiBase.error(e);
                }
                break;
            }
        }

        // Reached for a non-success message, a failed result check, any false flag or an exception
        // while parsing.
        String loginToken = kiwiBase.getLoginToken();
        if (loginToken == null) {
            KiwiBase.send(handler, msg, Kiwi.BROWSER_RESULT_LOGIN_NG);
        } else {
            WebAPI.post(new AutoLoginFallbackTokenHandler(this
                            , handler.getLooper(), innerHandlerLogin, connTimeout, soTimeout
                            , handler)
                    , kiwiBase.context, KiwiBase.URL_LOGIN,
                    connTimeout, soTimeout
                    , new BasicNameValuePair("app_auth_token", loginToken)
                    , new BasicNameValuePair("method", "app_auth_token"));
        }
    }
}
