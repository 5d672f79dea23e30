/*
 * The negative button stores 0 in JavaUtil.lastStatus, and the dismiss event later reports that
 * value.
 */
package jp.obririx.mfcsp.proxy;

import android.content.DialogInterface;

final class InputNegativeListener implements DialogInterface.OnClickListener {

	InputNegativeListener(final InputDialogTask inputDialogTask) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		JavaUtil.lastStatus = 0;
	}

}
