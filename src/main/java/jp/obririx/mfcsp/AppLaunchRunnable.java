/*
 * Tells native code that the app has finished launching, holding the Native class lock so the call
 * cannot overlap other blocks synchronised on that class.
 */
package jp.obririx.mfcsp;

import jp.obririx.mfcsp.proxy.Native;

/** アプリ起動処理
 */
final class AppLaunchRunnable implements Runnable {

    /** コンストラクタ
     */
    AppLaunchRunnable(MainActivity activity) {
        super();
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        synchronized (Native.class){
            Native.applicationDidFinishLaunching();
        }
    }
}
