/*
 * Resets the shared JavaUtilKiwi banner state to state 0 and not shown, both when the banner
 * closes and when it reports an error.
 */
package jp.obririx.mfcsp.proxy;

import jp.valdelix.sdk.common.ValdelixListener;

/** バナー広告が閉じた、または表示できなかったとき、表示状態を戻す
 */
final class BannerDisplayListener implements ValdelixListener {
    /** {@inheritDoc}
     */
    @Override
    public final void onClosed() {
        JavaUtilKiwi.bannerState = 0;
        JavaUtilKiwi.bannerShown = false;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onError(int code, String message) {
        // The error's code and message are ignored, so an error resets exactly as a close does.
        onClosed();
    }
}
