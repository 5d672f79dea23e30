package jp.obririx.mfcsp;

import android.app.Activity;

/** アクティビティの終了要求処理
 */
final class FinishActivityRunnable implements Runnable {
    private Activity activity;

   /** コンストラクタ
     * @param view GLViewのサーフェイス
     * @param activity アクティビティ
     */
    FinishActivityRunnable(MainGLSurfaceView view, Activity activity) {
        // The view argument is not stored; only the activity is needed to finish.
        this.activity = activity;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        activity.finish();
    }
}
