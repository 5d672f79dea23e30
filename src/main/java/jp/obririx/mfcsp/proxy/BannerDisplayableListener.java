package jp.obririx.mfcsp.proxy;

import jp.valdelix.sdk.common.login.ResultListener;

/** バナー広告の表示可否をnativeへ返す(表示可1、不可0)
 */
final class BannerDisplayableListener extends ResultListener implements Runnable {
    private int status;

    /** {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object response) {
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

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        Native.chgBannerDisplayStatus(status);
    }
}
