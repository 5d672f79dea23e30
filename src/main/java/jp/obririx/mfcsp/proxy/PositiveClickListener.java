/*
 * Records 1 as the result when the positive button is clicked; the dismiss listener then reports
 * that value to native code.
 */
package jp.obririx.mfcsp.proxy;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    PositiveClickListener(ShowInputDialogRunnable showInputDialogRunnable) {
    }

    public final void onClick(DialogInterface dialog, int which) {
        JavaUtil.lastStatus = 1;
    }
}
