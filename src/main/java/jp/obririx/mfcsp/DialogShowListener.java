/*
 * Applies the activity's font to a dialog once it is shown. The negative, positive and neutral
 * buttons get the font first, and then every text view below the window's decor view.
 */
package jp.obririx.mfcsp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Button;

/** ダイアログ表示変更リスナ
 */
final class DialogShowListener implements DialogInterface.OnShowListener {
    private MainActivity activity;

    /** コンストラクタ
     * @param activity アクティビティ
     */
    DialogShowListener(MainActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        //ダイアログのフォントを設定する
        Button[] buttons = { ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE),
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE),
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL) };
        for(int i = 0; i < buttons.length; i++) {
            buttons[i].setTypeface(this.activity.fontTypeface);
        }

        //DecorViewからフォントを設定する
        Window dialogWindow = ((AlertDialog) dialog).getWindow();
        // When the window is null, only the buttons get the font; otherwise the recursive pass
        // also covers the dialog's other text views.
        if (dialogWindow != null) {
            MfcspUtils.applyTypeface(this.activity, dialogWindow.getDecorView(), this.activity.fontTypeface);
        }
    }
}
