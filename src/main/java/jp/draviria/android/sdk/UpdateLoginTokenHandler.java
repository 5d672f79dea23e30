/*
 * Handles the login-status response. If it succeeded, passes base.checkResult and shows the user
 * logged in with this app installed, it refreshes basic data and persists cookies, then checks
 * whether the login token needs renewing. Renewal is requested from URL_UPDATE_LOGIN_TOKEN, and
 * its reply, on the app handler's looper, is stored via base.setLoginTokenResponse. The app
 * handler itself is sent no message; failures are only logged.
 */
package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Date;

import jp.draviria.android.sdk.util.WebAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * updateLoginTokenのhandler
 * </p>
 * 
 */
class UpdateLoginTokenHandler extends Handler {
	private final Handler handler;
	private final Integer connTimeout;
	private final Integer soTimeout;
	
	final KiwiBase base;
	
	/**
	 * Constructor.
	 * 
	 * @param l
	 *            Looper instance
	 * @param sourceHandler
	 *            Handler of the App
	 */
	UpdateLoginTokenHandler(final KiwiBase base, final Looper l, final Handler sourceHandler, final Integer connTimeout,
			final Integer soTimeout) {
		super(l);
		this.base = base;
		handler = sourceHandler;
		this.connTimeout = connTimeout;
		this.soTimeout = soTimeout;
	}

	@Override
	public void handleMessage(final Message msg) {
		if (msg.what == Kiwi.STATUS_SUCCESS) {
			if (base.checkResult(msg)) {
				try {
					final JSONObject o = new JSONObject((String) msg.obj);
					// A missing status key throws and lands in the JSONException catch below,
					// while the other keys are checked with has first, so their absence just skips
					// the work.
					if (o.getBoolean("status") && o.has("login_status")
							&& o.getBoolean("login_status")
							&& o.has("app_id")
							&& o.getString("app_id").equals(KiwiBase.getAppId())
							&& o.has("app_installed")
							&& o.getBoolean("app_installed")) {
						base.fetchBasics(o);
						base.saveCookieStore();
						Kiwi.debug("update login token start");
						
						final String loginToken = base.getLoginToken();
						// The token is masked in the log; only whether it exists is shown.
						Kiwi.debug("loginToken:" + (loginToken == null ? "null" : "****"));
						// A missing updateDate reads as 0, so diff equals the current time in
						// milliseconds, far above the limit, forcing a renewal.
						final long updateDate = base.sharedPreferences.getLong(
								"updateDate", 0);
						final long diff = (new Date()).getTime() - updateDate;
						// The limit is 30 × 86,400,000 ms; diff <= 0 catches a stored time at or
						// after now.
						if (loginToken == null || diff <= 0 || diff > 2592000000L) {
							// tokenが保存されてない、更新日時が不正、または最後に更新してから30日を超えている場合は更新する
							final Handler tokenHandler = new Handler(handler.getLooper()) {
								@Override
								public void handleMessage(Message msg) {
									if (msg.what == Kiwi.STATUS_SUCCESS) {
										try {
											final JSONObject o = new JSONObject((String) msg.obj);
											if (o.getBoolean("status")) {
												base.setLoginTokenResponse(o);
												Kiwi.debug("Update LoginToken successed.");
											}
										} catch (final JSONException e) {
											KiwiBase.error(e);
										}
									}
								}
							};
							// The reply is processed on the looper of the app's handler; a
							// non-success message or a status of false leaves the stored token as
							// it is.
							WebAPI.get(tokenHandler, base.context, KiwiBase.URL_UPDATE_LOGIN_TOKEN,
									connTimeout, soTimeout);
						}
					}
				} catch (final JSONException e) {
					// Malformed JSON in the first response is logged, and no token check follows.
					KiwiBase.error(e);
				}
			}
		}
	}
}
