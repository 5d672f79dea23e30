/*
 * Re-applies the activity's system UI flags whenever the system bars become visible again.
 */
package jp.obririx.mfcsp;

import android.view.View;

/** システムバーの可視状態監視を行うリスナ
 */
final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    private MainActivity activity;

    /** コンストラクタ
     * @param activity アクティビティ
     */
    SystemUiVisibilityListener(MainActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onSystemUiVisibilityChange(final int flags) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so only a change that clears every flag triggers this.
        if (flags == View.SYSTEM_UI_FLAG_VISIBLE) {
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.systemUiFlags);
        }
   }
}
