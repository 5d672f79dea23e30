/*
 * Dialog button listener that resets the board-post image through base.initRegistBoardImage and
 * then dismisses the dialog.
 */
package jp.draviria.android.sdk;

import android.content.DialogInterface;

/**
 * <p>
 * 画像をリセットするリスナー
 * </p>
 * 
 */
class ResetRegistBoardImageListener implements DialogInterface.OnClickListener {
	final KiwiBase base;
	
	ResetRegistBoardImageListener(final KiwiBase base) {
		this.base = base;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		base.initRegistBoardImage();
		dialog.dismiss();
	}
}
