/*
 * Dialog button listener that ignores the click entirely; any closing of the dialog is left to the
 * dialog itself.
 */
package jp.draviria.android.sdk;

import android.content.DialogInterface;

/**
 * <p>
 * なにもしないリスナー . そして、非表示になるときもなにもしないリスナー.
 * </p>
 * 
 */
class NoOpCancelListener implements DialogInterface.OnClickListener {
	final KiwiBase base;

	NoOpCancelListener(final KiwiBase base) {
		this.base = base;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
