/*
 * Stores the user's UUID, nickname and thumbnail URL from a user-info reply decoded with JSONIC
 * into People. It then passes a copy of the message on to the caller's handler, which may be null.
 * A reply that fails the shared check is sent as STATUS_ERROR instead, and other message kinds are
 * forwarded as they are.
 */
package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.draviria.android.sdk.data.People;

import net.arnx.jsonic.JSON;

class UserInfoHandler extends Handler {

    final KiwiBase kiwiBase;
    private final Handler handler;

    UserInfoHandler(KiwiBase kiwiBase, Looper looper, Handler handler) {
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
                People people = JSON.decode((String) msg.obj, People.class);
                // A reply without an info block leaves the stored values as they were but is still
                // forwarded.
                if (people != null && people.getInfo() != null) {
                    kiwiBase.setUUID(people.getInfo().getUuid());
                    kiwiBase.setNickName(people.getInfo().getNickname());
                    kiwiBase.setThumbNailUrl(people.getInfo().getThumbnail_url());
                }
                break;
            }
        }
        if (handler != null) {
            // Copied because the looper recycles msg once handleMessage returns.
            handler.sendMessage(Message.obtain(msg));
        }
    }
}
