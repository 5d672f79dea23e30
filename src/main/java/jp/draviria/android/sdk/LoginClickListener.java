/*
 * Login-dialog button listener that reads the account and password, ignores the click if either is
 * empty, and remembers the account in KiwiBase.oldAccount. It then shows a cancelable spinner and
 * calls base.auth with a handler on the activity's main looper. That handler dismisses the login
 * dialog only on STATUS_SUCCESS and dismisses the spinner for every result.
 */
package jp.draviria.android.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

/**
 * <p>
 * ログインダイアログのloginのclick listener
 * </p>
 * 
 */
class LoginClickListener implements DialogInterface.OnClickListener {

	private final EditText account;
	private final Activity activity;
	private final Integer connTimeout;
	final KiwiBase base;
	private final EditText password;
	private final Integer soTimeout;
	
	LoginClickListener(final KiwiBase base, final EditText account, final EditText password, final Activity activity,
			final Integer connTimeout, final Integer soTimeout) {
		this.base = base;
		this.account = account;
		this.password = password;
		this.activity = activity;
		this.connTimeout = connTimeout;
		this.soTimeout = soTimeout;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final String acc = account.getText().toString();
		final String pwd = password.getText().toString();
		// An empty field returns without feedback, without a spinner and without calling auth.
		if (acc == null || acc.length() <= 0 || pwd == null || pwd.length() <= 0) {
			return; // TODO 空文字をどうにかする
		}

		// 前回のアカウントを保持しておく
		KiwiBase.oldAccount = acc;
		final ProgressDialog progressDialog;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("ログイン中です...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		// Bound to the main looper so both dialogs are dismissed on the UI thread, whatever thread
		// delivers the auth result.
		final Handler authHandler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == Kiwi.STATUS_SUCCESS) {
					dialog.dismiss();
				}
				// Runs for every message, so the spinner closes on failure as well as on success.
				progressDialog.dismiss();
			}
		};
		base.auth(authHandler, acc, pwd, connTimeout, soTimeout);
	}
}
