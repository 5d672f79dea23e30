/*
 * The negative button stores 0 in JavaUtil.lastStatus, and the dismiss event later reports that
 * value.
 */
package jp.obririx.mfcsp.proxy;

import android.content.DialogInterface;

final class AlertNegativeListener implements DialogInterface.OnClickListener {

	AlertNegativeListener(final AlertDialogTask alertDialogTask) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		JavaUtil.lastStatus = 0;
	}

}
