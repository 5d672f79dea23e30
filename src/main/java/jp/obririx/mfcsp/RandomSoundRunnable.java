/*
 * Calls the native sound functions 100 times at random, each time playing, stopping or querying
 * the status of one fixed sound label.
 */
package jp.obririx.mfcsp;

import jp.obririx.mfcsp.proxy.JavaUtil;

final class RandomSoundRunnable implements Runnable {

    /** コンストラクタ(何もしていないように見える)
     */
    RandomSoundRunnable(DebugSoundClickListener debugSoundClickListener) {
        super();
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        // デバッグ用: サウンド処理をランダムに100回呼び出す
        long l = 0;
        for (int j = 0; j < 100; ++j) {
            // The cast yields 0, 1 or 2; l holds the latest play result and is 0 before any play.
            switch ((int) (Math.random() * 3.0)) {
            case 0:
                l = JavaUtil.ipsPlay("SID_se04");
                break;
            case 1:
                JavaUtil.ipsStopLabel("SID_se04", 500);
                break;
            case 2:
                JavaUtil.ipsGetStatus(l);
                break;
            default:
                break;
            }
        }
    }
}
