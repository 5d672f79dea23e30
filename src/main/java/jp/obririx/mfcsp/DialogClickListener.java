/*
 * Any button of the dialog, whatever its index in which, asks the activity to destroy its surface.
 */
package jp.obririx.mfcsp;

import android.content.DialogInterface;

/** ダイアログのクリックイベントリスナ
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    /** コンストラクタ
     * @param activity アクティビティ
     */
    DialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.requestSurfaceDestroy();
    }
}
