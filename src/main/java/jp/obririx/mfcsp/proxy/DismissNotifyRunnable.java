/*
 * Passes JavaUtil.lastStatus, as it is when this runs, to native code as the button index.
 */
package jp.obririx.mfcsp.proxy;

final class DismissNotifyRunnable implements Runnable {
    DismissNotifyRunnable(DialogDismissListener dialogDismissListener) {
    }

    public final void run() {
        Native.willDismissWithButtonIndex(JavaUtil.lastStatus);
    }
}
