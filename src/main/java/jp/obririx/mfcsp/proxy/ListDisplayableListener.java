/*
 * Reports the list ad's 0 or 1 status, set by DisplayableListener's callbacks, to native when it
 * is run from the queue.
 */
package jp.obririx.mfcsp.proxy;

/** リスト広告の表示可否をnativeへ返す(表示可1、不可0)
 */
final class ListDisplayableListener extends DisplayableListener {
    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        Native.chgListDisplayStatus(status);
    }
}
