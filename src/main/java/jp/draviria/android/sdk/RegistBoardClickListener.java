/*
 * Submit-button listener for the board-post dialog. It takes the comment text and ignores the
 * click when it is empty. Otherwise it saves the text in base.oldComment and posts it with the
 * image file fixed when the listener was built, then closes the dialog. The outcome of the post is
 * reported to the stored handler.
 */
package jp.draviria.android.sdk;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import java.io.File;

/**
 * <p>
 * 書き込みをクリックしたときのリスナー
 * </p>
 * 
 */
class RegistBoardClickListener implements View.OnClickListener {
	final KiwiBase base;
	private final EditText input;
	private final Handler handler;
	private final String owner;
	private final File imageFile;
	private final Integer connTimeout;
	private final Integer soTimeout;
	private final AlertDialog alertDialog;
	
	RegistBoardClickListener(final KiwiBase base, final EditText input, final Handler handler, final String owner, final File imageFile, final Integer connTimeout, final Integer soTimeout, final AlertDialog alertDialog) {
		this.base = base;
		this.input = input;
		this.handler = handler;
		this.owner = owner;
		this.imageFile = imageFile;
		this.connTimeout = connTimeout;
		this.soTimeout = soTimeout;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(final View v) {
		final String comment = input.getText().toString();
		// An empty comment returns early, leaving the dialog open and nothing posted.
		if (comment == null || comment.length() <= 0) {
			return; // TODO 空文字をどうにかする
		}
		// 前回のコメントを保持しておく
		base.oldComment = comment;
		// The post's result goes to handler, not to this listener, and the dialog is dismissed as
		// soon as this call returns.
		base.registBoard(handler, owner, comment, imageFile, connTimeout,
				soTimeout);
		alertDialog.dismiss();
	}

}
