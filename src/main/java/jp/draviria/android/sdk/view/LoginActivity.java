package jp.draviria.android.sdk.view;

/**
 * Kiwiのログイン画面を示します。
 * 動作はBrowserActivityと同じです。
 *
 */
public class LoginActivity extends BrowserActivity {
}
