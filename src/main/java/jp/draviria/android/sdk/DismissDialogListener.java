/*
 * Stateless dialog button listener that dismisses the dialog on any button press and needs no
 * KiwiBase.
 */
package jp.draviria.android.sdk;

import android.content.DialogInterface;

/**
 * <p>
 * Dialogを見えなくさせるリスナー
 * </p>
 * 
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
	@Override 
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
