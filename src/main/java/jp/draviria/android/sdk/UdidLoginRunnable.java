/*
 * Runs a device-ID login as a chain of blocking HTTP calls and reports to the caller's handler,
 * which must be non-null since it is used unchecked. It first selects the trial app for this
 * device, then opens a udid session. For a user without a UUID it may set the nickname, then
 * registers the app. Any non-zero code from checkJSONResponse stops the chain with that reply as
 * obj. When every step passes, KiwiBase.isLogin takes over with the same handler and timeouts.
 */
package jp.draviria.android.sdk;

import org.apache.http.message.BasicNameValuePair;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;

import jp.draviria.android.sdk.util.ConnectionUtils;

class UdidLoginRunnable implements Runnable {
    final KiwiBase kiwiBase;
    private final Integer connTimeout;
    private final Integer soTimeout;
    private final Handler handler;
    private final boolean hasUuid;
    private final String nickname;

    UdidLoginRunnable(KiwiBase kiwiBase, Integer connTimeout, Integer soTimeout,
                      Handler handler, boolean hasUuid, String nickname) {
        this.kiwiBase = kiwiBase;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
        this.handler = handler;
        this.hasUuid = hasUuid;
        this.nickname = nickname;
    }

    @Override
    public void run() {
        try {
            String url = new StringBuilder(String.valueOf(KiwiBase.getDomainAuth()))
                    .append("/auth/appTrialSelect.php").toString();
            String response = ConnectionUtils.get(kiwiBase.context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("app_id", KiwiBase.getAppId())
                    , new BasicNameValuePair("udid", kiwiBase.getUdid()), new BasicNameValuePair("rturl", KiwiBase.URL_LOGIN_CHECK_SSL_ENCODED));
            // Zero means the reply is accepted; any other code reports what 2 with the raw reply.
            int errorCode = kiwiBase.checkJSONResponse(response);

            if (errorCode != 0) {
                // APIエラーが発生
                handler.sendMessage(Message.obtain(handler, 2, response));
                return;
            }

            // udid login
            url = new StringBuilder(String.valueOf(KiwiBase.getDomainAuth())).append("/auth/login.php").toString();
            // This request carries no app or device parameters of its own.
            response = ConnectionUtils.get(kiwiBase.context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("method", "udid_session")
                    , new BasicNameValuePair("rturl", KiwiBase.URL_LOGIN_CHECK_SSL_ENCODED));
            errorCode = kiwiBase.checkJSONResponse(response);

            if (errorCode != 0) {
                // APIエラーが発生
                handler.sendMessage(Message.obtain(handler, 2, response));
                return;
            }

            // nickname
            // 登録済みユーザのログインの場合は、nickname が渡されても無視される。
            if (!hasUuid && !TextUtils.isEmpty(nickname)) {
                url = new StringBuilder(String.valueOf(KiwiBase.getDomainAuth()))
                        .append("/auth/appStart/regist.php").toString();

                response = ConnectionUtils.post(kiwiBase.context, url, connTimeout, soTimeout
                        , new BasicNameValuePair("app_id", KiwiBase.getAppId()),
                        new BasicNameValuePair("nickname", nickname),
                        new BasicNameValuePair("set_nickname", "1"),
                        new BasicNameValuePair("select_thumbnail", "0"));
                errorCode = kiwiBase.checkJSONResponse(response);

                if (errorCode != 0) {
                    // APIエラーが発生
                    handler.sendMessage(Message.obtain(handler, 2, response));
                    return;
                }
            }

            // Users who already have a UUID skip registration and go straight to the login check.
            if (!hasUuid) {
                url = new StringBuilder(String.valueOf(KiwiBase.getDomainAuth())).append("/app/regist.php").toString();
                response = ConnectionUtils.post(kiwiBase.context, url, connTimeout, soTimeout,
                        new BasicNameValuePair("app_id", KiwiBase.getAppId())
                        , new BasicNameValuePair("accept", "1"));
                errorCode = kiwiBase.checkJSONResponse(response);

                if (errorCode != 0) {
                    // APIエラーが発生
                    int what = errorCode != 7 ? 2 : 7;
                    handler.sendMessage(Message.obtain(handler, what, response));
                    return;
                }
            }
            kiwiBase.isLogin(handler, connTimeout, soTimeout);
        } catch (IOException e) {
            KiwiBase.error(e);
            // An IOException from any of the calls lands here, and unlike the error paths above,
            // this message carries no obj.
            handler.sendMessage(Message.obtain(handler, 3));
        }
    }
}
