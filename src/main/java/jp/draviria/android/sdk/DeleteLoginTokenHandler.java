/*
 * Receives the reply to a delete-login-token request and only logs it. A true status writes a
 * debug line with the token, and a parse failure is reported against the delete URL. Nothing is
 * forwarded, so a false status or a non-success message is dropped silently.
 */
package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteLoginTokenHandler extends Handler {
    final KiwiBase kiwiBase;
    /**
     * Kept only for the debug message.
     */
    private final String loginToken;

    DeleteLoginTokenHandler(KiwiBase kiwiBase, Looper looper, String loginToken) {
        super(looper);
        this.kiwiBase = kiwiBase;
        this.loginToken = loginToken;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Kiwi.STATUS_SUCCESS: {
                try {
                    // API実行後の結果を取り出す
                    String resultStr = (String) msg.obj;
                    JSONObject jsonResult = new JSONObject(resultStr);
                    boolean success = jsonResult.getBoolean("status");

                    if (success) {
                        Kiwi.debug("Delete Login Token Succeeded. loginToken = " + loginToken);
                    }
                } catch (JSONException e) {
                    KiwiBase.error(KiwiBase.URL_DELETE_LOGIN_TOKEN, e);
                }
            }
        }
    }
}
