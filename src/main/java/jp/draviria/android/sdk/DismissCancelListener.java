/*
 * Dialog button listener that dismisses the clicked dialog, whichever button was pressed, and does
 * no other work.
 */
package jp.draviria.android.sdk;

import android.content.DialogInterface;

/**
 * <p>ダイアログを非表示にするだけのリスナー
 * </p>
 *
 */
class DismissCancelListener implements DialogInterface.OnClickListener {
	final KiwiBase base;
	
	DismissCancelListener(final KiwiBase base) {
		this.base = base;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
