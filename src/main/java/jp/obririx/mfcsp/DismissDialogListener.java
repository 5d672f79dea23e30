/*
 * Closes the dialog when any of its buttons is pressed; the activity passed to the constructor is
 * not kept.
 */
package jp.obririx.mfcsp;

import android.content.DialogInterface;

/** ダイアログを破棄するリスナ
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

    /** コンストラクタ(何もしていないように見える)
     */
    DismissDialogListener(MainActivity activity) {
        super();
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
