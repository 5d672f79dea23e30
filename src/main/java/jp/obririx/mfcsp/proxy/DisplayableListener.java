/*
 * Turns an ad SDK availability callback into a 0 or 1 status, then queues itself so that a
 * subclass's run reports the status to native.
 */
package jp.obririx.mfcsp.proxy;

import jp.valdelix.sdk.common.login.ResultListener;

/** 広告の表示可否(表示可1、不可0)を受け、run()でnativeへ返す
 */
abstract class DisplayableListener extends ResultListener implements Runnable {
    int status;

    /** {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object response) {
        // Only a response equal to Integer 1 gives 1; a Long 1L or the string "1" gives 0, as does
        // any error.
        status = Integer.valueOf(1).equals(response) ? 1 : 0;
        CallbackQueue.enqueue(this);
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onError(Throwable throwable) {
        status = 0;
        CallbackQueue.enqueue(this);
    }
}
