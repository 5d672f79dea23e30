/*
 * Relays status codes from the web view's handler on the main looper. Login outcomes end the
 * activity with that code, and every other code is forwarded to the caller.
 */
package jp.draviria.android.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import jp.draviria.android.sdk.Kiwi;

/**
 * インテントのURLをKiwiWebViewLayoutで表示します。
 * ログインの結果(BROWSER_RESULT_LOGIN_OK / LOGIN_NG / LOGIN_OK_USERTYPE_CHANGED)で閉じ、
 * それ以外で閉じたときはBROWSER_RESULT_CLOSEを返します。
 * 状態は、エクストラ"webview.handler"のMessengerがあればそこへも送ります。
 */
public class BrowserActivity extends Activity {

	KiwiWebViewLayout layout;

	private Messenger messenger;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Kiwi.BROWSER_RESULT_LOGIN_OK:
			case Kiwi.BROWSER_RESULT_LOGIN_NG:
			case Kiwi.BROWSER_RESULT_LOGIN_OK_USERTYPE_CHANGED:
				setResult(msg.what);
				finish();
				break;
			default:
				relay(msg.what);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extra is absent, messenger stays null and relay silently drops statuses.
		messenger = getIntent().getParcelableExtra("webview.handler");
		// Set before loading, so a back press or any other close without a login outcome reports
		// CLOSE. The handler's setResult overwrites it.
		setResult(Kiwi.BROWSER_RESULT_CLOSE);
		// The layout gets this handler, so its web view's status messages arrive in handleMessage
		// above.
		layout = new KiwiWebViewLayout(this, handler);
		setContentView(layout);
		layout.kwv.loadUrl(getIntent().getDataString());
	}

	private void relay(int status) {
		if (messenger != null) {
			try {
				messenger.send(Message.obtain(null, status));
			} catch (RemoteException e) {
				Kiwi.debug("", e);
			}
		}
	}
}
