/*
 * Both callbacks clear the shared JavaUtilKiwi.listOpened flag and ignore the error's code and
 * message.
 */
package jp.obririx.mfcsp.proxy;

import jp.valdelix.sdk.common.ValdelixListener;

/** リスト広告が閉じた、または開けなかったとき、次に開けるようにする
 */
final class ListAdOpenListener implements ValdelixListener {
    /** {@inheritDoc}
     */
    @Override
    public final void onClosed() {
        JavaUtilKiwi.listOpened = false;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onError(int code, String message) {
        JavaUtilKiwi.listOpened = false;
    }
}
