/*
 * Submit-button listener that posts the comment with the image currently held in the static
 * KiwiBase.iFile, resets the board image through base.initRegistBoardImage, and closes the dialog.
 * An empty comment leaves everything untouched.
 */
package jp.draviria.android.sdk;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

class RegistBoardResetClickListener implements View.OnClickListener {
	private final AlertDialog alertDialog;
	private final Integer connTimeout;
	private final EditText input;
	final KiwiBase base;
	private final Handler handler;
	private final String owner;
	private final Integer soTimeout;
	
	RegistBoardResetClickListener(final KiwiBase base, final EditText input, final Handler handler, final String owner, final Integer connTimeout, final Integer soTimeout, final AlertDialog alertDialog) {
		this.base = base;
		this.input = input;
		this.handler = handler;
		this.owner = owner;
		this.connTimeout = connTimeout;
		this.soTimeout = soTimeout;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(final View v) {
		final String comment = input.getText().toString();
		if (comment == null || comment.length() <= 0) {
			return; // TODO 空文字をどうにかする
		}
		// 前回のコメントを保持しておく
		base.oldComment = comment;
		// iFile is read at click time, so it reflects the latest gallery or camera choice, or null
		// after the delete option in ImageSelectItemListener.
		base.registBoard(handler, owner, comment, KiwiBase.iFile, connTimeout,
				soTimeout);

		// The reset comes after registBoard has been called, so the image passed above is taken
		// before the shared image state is reset.
		base.initRegistBoardImage();
		alertDialog.dismiss();
	}
	
}
