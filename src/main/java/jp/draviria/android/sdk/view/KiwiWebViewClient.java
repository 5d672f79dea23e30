/*
 * Connects a WebView's loading events to the host app by posting Message ids (31 start, 32 finish,
 * 33 error, 34 billing, 35 timeout) to the Handler given at construction, and routes special URLs
 * to intents, external browsers or a session check. onPageStarted arms a one-shot timeout Runnable
 * on that Handler, and onPageFinished disarms it; both callbacks share the doCheckTimeout and
 * timeoutChecker fields. The isClosing flag is shared by onPageStarted and
 * shouldOverrideUrlLoading: a session-suspect URL sets it and stops loading, and the next URL
 * either callback sees clears it and passes. HTTP auth requests reuse credentials the WebView has
 * saved, or else ask the user through a dialog.
 */
package jp.draviria.android.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.draviria.android.sdk.Kiwi;
import jp.draviria.android.sdk.util.ConnectionUtils;
import jp.draviria.android.sdk.util.ContextUtils;

/**
 * WebViewでHTTP要求された時の処理を実装した WebViewClientです。
 *
 */
public class KiwiWebViewClient extends WebViewClient {

	/** アプリへのメッセージ送信用 Handler */
	private Handler handler;

	/** セッションチェック中であることを示す */
	private boolean isClosing = false;

	/** タイムアウト時間 */
	private long timeoutMillis = -1;

	/** タイムアウトをチェックするかどうかを設定するフラグ */
	boolean doCheckTimeout = false;

	/** タイムアウトチェック用 Runnable */
	private Runnable timeoutChecker = null;



	/**
	 * コンストラクタ
	 *
	 * @param handler アプリへのメッセージ送信用 Handler
	 */
	public KiwiWebViewClient(Handler handler) {
		// The handler may be null: handleMessage then drops notifications, but arming or clearing
		// the timeout in onPageStarted and onPageFinished calls this handler directly.
		this.handler = handler;
	}

	/**
	 * アプリへメッセージを送ります。
	 *
	 * @param id メッセージID
	 */
	final void handleMessage(int id) {
		// With no handler the message is simply not sent; the Message is taken from the pool only
		// when it can be delivered.
		if(handler != null) {
			Message message = Message.obtain(handler, id);
			handler.sendMessage(message);
		}
	}

	/**
	 * エラーページを表示します。
	 *
	 * @param view 読み込んだブラウザウィンドウ
	 */
	private void showErrorPage(WebView view) {
		// Replaces the failed page with a page bundled in the app's raw resources, so the user
		// never sees the WebView's built-in error page.
		view.loadUrl("file:///android_res/raw/error.html");
	}

	/**
	 * BASICやDIGEST認証で必須となる認証ダイアログを表示します。
	 *
	 * @param view WebViewインスタンス
	 * @param handler HttpAuthHandlerインスタンス
	 * @param host ホスト
	 * @param realm レルム
	 * @param title タイトル
	 * @param account アカウント入力欄の初期値
	 * @param password 未使用
	 */
	private void showHttpAuthDialog(final WebView view, final HttpAuthHandler handler, final String host,
			final String realm, String title, String account, String password) {
		// The view is built in code, with no layout resource. The dialog cannot be cancelled, so
		// it closes only through OK or CANCEL. The password argument is never read, and the
		// password field always starts empty.
		final Context context = view.getContext();
		TextView textViewAccount = new TextView(context);
		textViewAccount.setText("account:");
		TextView textViewPassword = new TextView(context);
		textViewPassword.setText("password:");
		final EditText editAccount = new EditText(context);
		editAccount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		if(account != null) {
			editAccount.setText(account);
		}
		final EditText editPassword = new EditText(context);
		editPassword.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(textViewAccount);
		layout.addView(editAccount);
		layout.addView(textViewPassword);
		layout.addView(editPassword);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setView(layout);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only when both fields are non-empty are the credentials stored in the WebView
				// for this host and realm, so onReceivedHttpAuthRequest can reuse them later
				// without the dialog. After that the request proceeds.
				String account = editAccount.getText().toString();
				String password = editPassword.getText().toString();
				// すべて入力ＯＫ
				if((account != null && account.length() > 0) && (password != null && password.length() > 0)) {
					view.setHttpAuthUsernamePassword(host, realm, account, password);
					handler.proceed(account, password);
				}
			}
		});
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling the handler ends the auth request, so the page load stops waiting for
				// credentials.
				handler.cancel();
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// Every form resubmission is sent again without asking the user.
		resend.sendToTarget();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// ハンドラーのタイムアウト処理をキャンセル
		doCheckTimeout = false;
		// The flag is cleared first, so a timeout Runnable that fires anyway does nothing. Any
		// exception from removeCallbacks is only logged, so the finish notification below is still
		// sent.
		if(timeoutChecker != null) {
			try {
				handler.removeCallbacks(timeoutChecker);
			}
			catch(Exception e) {
				Kiwi.debug("", e);
			}
			timeoutChecker = null;
		}

		// ページ読み込み完了を通知
		handleMessage(32);

		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(final WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// ページ読み込み開始を通知
		handleMessage(31);

		// クッキーを同期する
		ConnectionUtils.syncCookie(url);

		// タイムアウト設定
		if(timeoutMillis < 0) {
			// Read only once, while timeoutMillis still holds the -1 sentinel, from the integer
			// resource named loadUrlTimeout. A value of 0 is not re-read and turns the timeout
			// off, because the timer is armed only when timeoutMillis > 0.
			timeoutMillis = view.getResources().getInteger(ContextUtils.getResInteger(view.getContext(), "loadUrlTimeout"));
		}

		// セッションが切れずに成功
		if(isClosing) {
			// The previous URL matched the session pattern and was stopped. This next start passes
			// without a check, so the check runs at most once in a row.
			isClosing = false;
		}
		// セッションが切れてる可能性
		else if(url.indexOf("dmk=login") != -1 || url.indexOf("format=json") != -1 || url.indexOf("command=close") != -1) {
			// Example: a page starting with "...?command=close" sets the flag, starts the session
			// check and stops loading. The return also skips arming the timeout for this stopped
			// load.
			isClosing = true;
			Kiwi kiwi = new Kiwi(view.getContext());
			kiwi.startSessionIfLogout(handler);
			view.stopLoading();
			return;
		}

		// ウェブビューアのタイムアウト処理
		// onPageFinishedが呼ばれた時点でクリアされる
		// X秒経過しても処理が終わらない場合は終了する
		if(timeoutMillis > 0 && !doCheckTimeout) {
			// ハンドラーのタイムアウト処理をキャンセル
			if(timeoutChecker != null) {
				// Reached only when a Runnable from an earlier load is still referenced while the
				// flag is already false, as after a timeout fired. Because the timer is armed only
				// when doCheckTimeout is false, redirects during one load keep the first deadline.
				try {
					handler.removeCallbacks(timeoutChecker);
				}
				catch(Exception e) {
					Kiwi.debug("", e);
				}
				timeoutChecker = null;
			}
			// タイムアウト処理
			doCheckTimeout = true;
			// Fires once after timeoutMillis. If the page finished first, the flag is false and
			// nothing happens. Otherwise message 35 is sent and loading stops.
			timeoutChecker = new Runnable() {
				@Override
				public void run() {
					if(doCheckTimeout) {
						// タイムアウトを通知
						handleMessage(35);
						view.stopLoading();
						doCheckTimeout = false;
					}
				}
			};
			handler.postDelayed(timeoutChecker, timeoutMillis);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The error page is loaded before the app is notified, so a handler that reacts to message
		// 33 sees the error page already loading.
		showErrorPage(view);
		// エラー受信を通知
		handleMessage(33);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// Inside this method the parameter handler hides the Handler field, so every handler call
		// here goes to the HttpAuthHandler.
		String account = null;
		String password = null;

		// 保存済みのアカウント情報を読み込む
		if(handler.useHttpAuthUsernamePassword() && view != null) {
			String[] up = view.getHttpAuthUsernamePassword(host, realm);
			// Saved credentials are used only as a username/password pair of exactly two entries;
			// anything else falls through to the dialog.
			if(up != null && up.length == 2) {
				account = up[0];
				password = up[1];
			}
		}

		if(account != null && password != null) {
			// 保存済みのアカウント情報が読み込めたので処理を継続
			handler.proceed(account, password);
		}
		// 保存済みのアカウント情報が読み込めなかったので認証ダイアログ表示させる
		else {
			// The dialog title is the literal "BASIC" whatever scheme the server asked for, and
			// the account field starts empty.
			showHttpAuthDialog(view, handler, host, realm, "BASIC", null, null);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Stays false unless the user-agent switch below reloads the URL itself; false lets the
		// WebView load the URL normally.
		boolean result = false;

		// クッキーを同期する
		ConnectionUtils.syncCookie(url);

		Activity activity;
		try {
			// The checks run in a fixed order and the first match returns true, consuming the URL.
			// An ActivityNotFoundException from any startActivity below is caught at the end of
			// this try.
			if(url.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				view.getContext().startActivity(intent);
				return true;
			}
			// 課金画面表示処理は、アプリ側に任せる
			else if(url.startsWith("kiwi://billing")) {
				handleMessage(34);
				return true;
			}
			// intentするだけ
			else if(url.startsWith("kiwi://ext-app:80/")) {
				// urlをエンコードした状態で渡ってくるのでデコードしてintent
				String content = null;
				// The target URL is the percent-encoded text after the last '/'. If decoding
				// fails, content stays null and the URL falls through to the checks below.
				try {
					content = URLDecoder.decode(
							url.substring(url.lastIndexOf('/') + 1),
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					content = null;
				}
				if(content != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing component and selector and adding the browsable category limits the
					// intent to ordinary browsable handlers of the decoded URI.
					intent.setComponent(null);
					intent.setSelector(null);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
					return true;
				}
			}
			// UDIDパラメータ
			// udid=onのみUDIDを出力することにする
			if(url.indexOf("udid=on") != -1) {
				// Example: "a?udid=on" reloads as "a?udid=" followed by the SDK's UDID; a URL
				// without udid=on never carries the UDID.
				view.loadUrl(url.replaceAll("udid=on", "udid=" + new Kiwi(view.getContext()).getUdid()));
				return true;
			}
			// webviewリスト（リソース）に登録されている場合、デフォルトブラウザで起動させる
			else if(Kiwi.checkWebviewOrBrowser(url, view.getResources().getStringArray(ContextUtils.getResArray(view.getContext(), "webviewlist")))) {
				// Hosts matched against the webviewlist array resource open in the external
				// browser in a new task instead of this WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
				return true;
			}
			// セッションが切れずに成功
			if(isClosing) {
				// The same once-in-a-row session check as in onPageStarted, so that check and this
				// one share the isClosing flag.
				isClosing = false;
			}
			// セッションが切れてる可能性
			else if(url.indexOf("dmk=login") != -1 || url.indexOf("format=json") != -1 || url.indexOf("command=close") != -1) {
				isClosing = true;
				Kiwi kiwi = new Kiwi(view.getContext());
				kiwi.startSessionIfLogout(handler);
				view.stopLoading();
				return true;
			}
		} catch(ActivityNotFoundException e) {
			// The view's context is cast to Activity to show the dialog, so this client requires a
			// WebView created with an Activity context.
			Kiwi.debug(null, e);
			activity = (Activity)view.getContext();
			Kiwi.openActivityNotFoundDialog(activity);
			return true;
		}

		// ここにきていれば、デフォルトのロード
		// デフォルトUA必須ドメインではUAを変更
		String[] domains = view.getResources().getStringArray(ContextUtils.getResArray(view.getContext(), "domainsRequireDefaultUserAgent"));
		// For domains that need the default user agent, the URL is reloaded only when the SDK
		// agent is still set. Once the default agent is set, false lets the load continue, which
		// avoids an endless reload.
		if(Kiwi.isRequiredDefaultUserAgent(url, domains)) {
			if(view.getSettings().getUserAgentString().equals(ConnectionUtils.getUserAgent())) {
				view.getSettings().setUserAgentString(KiwiWebView.getDefaultUserAgentString());
				view.loadUrl(url);
				result = true;
			}
		}
		else {
			// Any other URL gets the SDK user agent back, undoing a switch made for an earlier
			// default-agent domain.
			view.getSettings().setUserAgentString(ConnectionUtils.getUserAgent());
		}

		return result;
	}
}
