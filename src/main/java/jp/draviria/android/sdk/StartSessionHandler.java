/*
 * Passes each reply on to the caller's handler with its own what, except that a STATUS_NOSESSION
 * reply instead starts a new session through KiwiBase with the same handler and timeouts.
 */
package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class StartSessionHandler extends Handler {
    final KiwiBase kiwiBase;
    private final Handler handler;
    private final Integer connTimeout;
    private final Integer soTimeout;

    StartSessionHandler(KiwiBase kiwiBase, Looper looper,
                               Handler handler, Integer connTimeout, Integer soTimeout) {
        super(looper);
        this.kiwiBase = kiwiBase;
        this.handler = handler;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == Kiwi.STATUS_NOSESSION) {
            kiwiBase.startSession(handler, connTimeout, soTimeout);
        } else {
            KiwiBase.send(handler, msg, msg.what);
        }
    }
}
