/*
 * Handles the reply to the token-based login request that AutoLoginFallbackHandler makes. It
 * applies the same four-flag check as that handler. If the check passes, the login URL is
 * requested again without parameters and its reply goes to the inner login handler. Every other
 * case ends the chain with a login-failed result for the caller's handler, since no further
 * fallback follows.
 */
package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.draviria.android.sdk.util.WebAPI;

import org.json.JSONObject;

class AutoLoginFallbackTokenHandler extends Handler {

    private final Handler innerHandlerLogin;
    private final Integer connTimeout;
    private final Integer soTimeout;
    private final Handler handler;
    /**
     * The KiwiBase is read through this reference rather than stored a second time.
     */
    final AutoLoginFallbackHandler autoLoginFallbackHandler;

    AutoLoginFallbackTokenHandler(AutoLoginFallbackHandler autoLoginFallbackHandler, Looper looper, Handler innerHandlerLogin,
                                  Integer connTimeout, Integer soTimeout, Handler handler) {
        super(looper);
        this.autoLoginFallbackHandler = autoLoginFallbackHandler;
        this.innerHandlerLogin = innerHandlerLogin;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Kiwi.STATUS_SUCCESS: {
                // Failing the shared result check skips parsing and leads straight to the
                // login-failed result.
                if (!autoLoginFallbackHandler.kiwiBase.checkResult(msg)) {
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
                        // The debug line includes the stored login token itself.
                        Kiwi.debug("login succeeded. loginToken " + autoLoginFallbackHandler.kiwiBase.getLoginToken());
                        WebAPI.post(this.innerHandlerLogin, autoLoginFallbackHandler.kiwiBase.context, KiwiBase.URL_LOGIN,
                                connTimeout, soTimeout);
                        return;
                    }
                } catch (Exception e) {
                    KiwiBase.error(e);
                }
                // A reply that parsed but had any flag false, or one that threw while parsing,
                // ends here.
                break;
            }
        }

        KiwiBase.send(handler, msg, Kiwi.BROWSER_RESULT_LOGIN_NG);
    }
}
