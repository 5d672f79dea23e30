/*
 * Once the dialog is shown, applies JavaUtil.typeface to its negative, positive and neutral
 * buttons and then to the whole decor view tree through MfcspUtils.applyTypeface.
 */
package jp.obririx.mfcsp.proxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jp.obririx.mfcsp.MfcspUtils;

final class AlertShowListener implements DialogInterface.OnShowListener {

	AlertShowListener(final AlertDialogTask alertDialogTask) {
	}

	@Override
	public final void onShow(final DialogInterface dialog) {

		// ボタンフォント

		// ButtonはALERT_BUTTON_CANCEL,ALERT_BUTTON_OK,ALERT_BUTTON_LABELの順で
		// 並ぶ
		Button[] buttons = { ((AlertDialog) dialog)
				.getButton(DialogInterface.BUTTON_NEGATIVE),
				((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_POSITIVE),
				((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_NEUTRAL) };
		// This runs in onShow because the dialog's buttons exist only once it has been created.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setTypeface(JavaUtil.typeface);
		}

		// サブビューのフォントをまとめて変更
		Window window = ((AlertDialog) dialog).getWindow();
		// getWindow can return null, and in that case only the buttons get the typeface.
		if (window != null) {
			View rv = window.getDecorView();
			MfcspUtils.applyTypeface(JavaUtil.context, rv, JavaUtil.typeface);
		}
	}

}
