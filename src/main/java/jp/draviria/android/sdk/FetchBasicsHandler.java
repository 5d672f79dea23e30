/*
 * Turns the reply to a basic-info request into a result for the caller's handler, which may be
 * null. A reply that fails the shared check is sent on as STATUS_ERROR. One that passes is tested
 * with the four login flags, and the parsed JSON is stored through KiwiBase.fetchBasics when they
 * hold. The caller then gets what 0 for a login or 3 otherwise, with the raw reply as obj. Other
 * message kinds are forwarded as copies.
 */
package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class FetchBasicsHandler extends Handler {

    private final Handler handler;
    final KiwiBase kiwiBase;

    FetchBasicsHandler(KiwiBase kiwiBase, Looper looper, Handler handler) {
        super(looper);
        this.kiwiBase = kiwiBase;
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Kiwi.STATUS_SUCCESS: {
                if (!kiwiBase.checkResult(msg)) {
                    if (handler != null) {
                        Message message = Message.obtain(handler, Kiwi.STATUS_ERROR, msg.obj);
                        handler.sendMessage(message);
                    }
                    return;
                }
                // API実行後の結果を取り出す
                boolean login = false;
                try {
                    String resultStr = (String) msg.obj;
                    JSONObject jsonResult = new JSONObject(resultStr);
                    // login is assigned before fetchBasics runs, so a JSONException thrown inside
                    // fetchBasics still leaves login true and yields 0. An exception while parsing
                    // leaves it false and yields 3.
                    login = (jsonResult.getBoolean("status") &&
                            jsonResult.has("login_status") &&
                            jsonResult.getBoolean("login_status") &&
                            jsonResult.has("app_id") &&
                            jsonResult.getString("app_id").equals(KiwiBase.getAppId()) &&
                            jsonResult.has("app_installed") &&
                            jsonResult.getBoolean("app_installed") );
                    if (login) {
                        kiwiBase.fetchBasics(jsonResult);
                    }
                } catch (JSONException e) {
                    KiwiBase.error(e);
                }

                if (handler != null) {
                    Message message = Message.obtain(handler,
                            login ? 0 : 3,
                            msg.obj);
                    handler.sendMessage(message);
                    return;
                }
                break;
            }
            default: {
                if (handler != null) {
                    // A copy is sent because the looper recycles msg once handleMessage returns.
                    handler.sendMessage(Message.obtain(msg));
                }
                return;
            }
        }
    }
}
