/*
 * Records 0 as the result when the negative button is clicked; the dialog's dismiss listener later
 * reports it to native code.
 */
package jp.obririx.mfcsp.proxy;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    NegativeClickListener(ShowInputDialogRunnable showInputDialogRunnable) {
    }

    public final void onClick(DialogInterface dialog, int which) {
        JavaUtil.lastStatus = 0;
    }
}
