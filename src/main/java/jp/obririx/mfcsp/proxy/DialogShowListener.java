/*
 * Runs when the input dialog appears. It applies JavaUtil.typeface to the negative (-2), positive
 * (-1) and neutral (-3) buttons, and to the whole decor view through MfcspUtils when the window is
 * not null. It then opens the soft keyboard through JavaUtil.
 */
package jp.obririx.mfcsp.proxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Button;

import jp.obririx.mfcsp.MfcspUtils;

final class DialogShowListener implements DialogInterface.OnShowListener {
    DialogShowListener(ShowInputDialogRunnable showInputDialogRunnable) {
    }

    public final void onShow(DialogInterface dialog) {
        Button[] b = new Button[]{((AlertDialog) dialog).getButton(-2), ((AlertDialog) dialog).getButton(-1), ((AlertDialog) dialog).getButton(-3)};
        for (int i = 0; i < 3; i++) {
            b[i].setTypeface(JavaUtil.typeface);
        }
        Window w = ((AlertDialog) dialog).getWindow();
        if (w != null) {
            MfcspUtils.applyTypeface(JavaUtil.context, w.getDecorView(), JavaUtil.typeface);
        }
        JavaUtil.openIME();
    }
}
