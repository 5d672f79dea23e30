/*
 * Receives the trial-auth result as a Message on the given Looper's thread, then queues itself on
 * CallbackQueue so that run later hands the result to native.
 */
package jp.obririx.mfcsp.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** お試し認証の結果をnativeへ返すハンドラ
 */
final class AuthTrialHandler extends Handler implements Runnable {
    private int result;

    AuthTrialHandler(Looper looper) {
        super(looper);
    }

    /** {@inheritDoc}
     */
    @Override
    public final void handleMessage(Message msg) {
        // The result code travels in Message.what.
        result = msg.what;
        CallbackQueue.enqueue(this);
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        Native.authTrialDidFinish(result);
    }
}
