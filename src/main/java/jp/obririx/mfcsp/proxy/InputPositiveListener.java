/*
 * The positive button stores 1 in JavaUtil.lastStatus, and the dismiss event later reports that
 * value.
 */
package jp.obririx.mfcsp.proxy;

import android.content.DialogInterface;

final class InputPositiveListener implements DialogInterface.OnClickListener {

	InputPositiveListener(final InputDialogTask inputDialogTask) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		JavaUtil.lastStatus = 1;
	}

}
