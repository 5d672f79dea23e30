/*
 * Starts a Kiwi session on the caller's thread and returns startSession's boolean result directly.
 */
package jp.obririx.mfcsp.proxy;

/** セッション開始処理(同期)
 */
final class SessionStarter {
    /** セッションを開始する
     * @return 開始できればtrue
     */
    final boolean tryStart() {
        return JavaUtilKiwi.kiwi.startSession(0);
    }
}
