/*
 * Each instance enables JavaScript and replaces its user agent with the SDK one. setHandler
 * installs a KiwiWebViewClient that reports to the given handler, and the navigation helpers only
 * move when history allows.
 */
package jp.draviria.android.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;

import jp.draviria.android.sdk.util.ConnectionUtils;

/**
 * Kiwiのページを表示するWebViewです。
 * SDKのユーザーエージェントで読み込み、状態をハンドラーへ送ります。
 */
public class KiwiWebView extends WebView {

	/** 置き換える前の標準ユーザーエージェント */
	private static String defaultUserAgent;

	/** 戻るキーで履歴を戻るかどうか */
	private boolean backKeyEnabled = true;

	public KiwiWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// Only the first instance captures the agent, before it is overridden. Because the field
		// is static and already set, later instances can't replace it with the SDK agent.
		if (defaultUserAgent == null) {
			defaultUserAgent = getSettings().getUserAgentString();
		}
		getSettings().setUserAgentString(ConnectionUtils.getUserAgent());
	}

	public static String getDefaultUserAgentString() {
		return defaultUserAgent;
	}

	/** 状態(31〜35)とセッションの結果を受け取るハンドラーを設定します。 */
	public void setHandler(Handler handler) {
		setWebViewClient(new KiwiWebViewClient(handler));
	}

	public void back() {
		if (canGoBack()) goBack();
	}

	public void forward() {
		if (canGoForward()) goForward();
	}

	public void refresh() {
		reload();
	}

	/** 表示しているActivityを閉じます。 */
	public void close() {
		// Only an Activity context can be finished; with any other context, close does nothing.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	public void setBackKeyEnabled(boolean enabled) {
		backKeyEnabled = enabled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When back handling is off or there is no history, the key passes to super, and the
		// hosting activity handles back.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyEnabled && canGoBack()) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
