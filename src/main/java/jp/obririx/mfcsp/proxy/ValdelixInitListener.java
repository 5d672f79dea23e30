/*
 * Turns the ad SDK's init callback into 1 or 0 and reports it to native later, through
 * CallbackQueue and run.
 */
package jp.obririx.mfcsp.proxy;

import jp.valdelix.sdk.common.login.ResultListener;

/** 広告SDK初期化の結果をnativeへ返す(成功1、失敗0)
 */
final class ValdelixInitListener extends ResultListener implements Runnable {
    private int status;

    /** {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object response) {
        report(1);
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onError(Throwable throwable) {
        report(0);
    }

    private void report(int status) {
        // JavaUtilKiwi.initState is set at once on the callback's thread, so Java code sees the
        // result before native does.
        this.status = status;
        JavaUtilKiwi.initState = status;
        CallbackQueue.enqueue(this);
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        Native.chgInitSuccessStatus(status);
    }
}
