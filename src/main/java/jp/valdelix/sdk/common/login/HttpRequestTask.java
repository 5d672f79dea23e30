/*
 * Runs one HTTP request on a pool thread and keeps the client's cookies in SharedPreferences
 * between runs. Constructing a task loads the cookies saved for the request's host into the shared
 * client's cookie store. run then executes the request with a string or byte response handler,
 * saves the cookies after a text response and reports to the ResponseCallback. Saved cookies form
 * one encrypted JSON object that maps each host to an array of "name=value" strings, kept under an
 * encrypted key.
 */
package jp.valdelix.sdk.common.login;

import android.content.SharedPreferences;

import java.util.List;

import jp.valdelix.sdk.common.cache.CryptoUtil;
import jp.valdelix.sdk.common.cache.SdkLog;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequestTask implements Runnable {

	private DefaultHttpClient client;

	/**
	 * Package-private so that the response handlers can log its URI when reading fails.
	 */
	HttpUriRequest request;

	private ResponseCallback callback;

	private SharedPreferences preferences;

	/**
	 * When true, the body goes to deliverBytes and cookies are not saved afterwards.
	 */
	private boolean binaryResponse;

	/**
	 * ただテキストレスポンスを取得するだけの場合
	 */
	public HttpRequestTask(SharedPreferences pref, DefaultHttpClient client,
			HttpUriRequest request, ResponseCallback callback) {
		this.client = client;
		this.request = request;
		this.callback = callback;
		this.preferences = pref;
		this.binaryResponse = false;
		// Cookies are loaded here, on the constructing thread, before the task is submitted.
		this.restoreCookies(this.client, this.request.getURI().getHost());
	}

	/**
	 * コンストラクタ 引数blnAdapationIndicatorがtrueながらバイナリレスポンスを取得することになる
	 */
	public HttpRequestTask(SharedPreferences pref, DefaultHttpClient client,
			HttpUriRequest request, ResponseCallback callback,
			boolean blnAdapationIndicator) {
		this.client = client;
		this.request = request;
		this.callback = callback;
		this.preferences = pref;
		this.binaryResponse = blnAdapationIndicator;
		this.restoreCookies(this.client, this.request.getURI().getHost());
	}

	private synchronized void saveCookies() {
		CookieStore cookieStore = client.getCookieStore();

		if (cookieStore != null) {
			List<Cookie> cookies = cookieStore.getCookies();

			// Every cookie in the store goes under the current host, whatever its own domain. For
			// example, sid=abc and lang=ja give ["sid=abc","lang=ja"], and an empty store gives an
			// empty array.
			JSONArray array = new JSONArray();
			if (!cookies.isEmpty()) {
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					array.put(cookie.getName() + "=" + cookie.getValue());
				}
			}

			JSONObject object = new JSONObject();
			try {
				// Other hosts' cookies that were saved before stay.
				String saved = preferences.getString(CryptoUtil.encrypt("cookie0519", "cookie"), null);
				saved = saved == null ? null : CryptoUtil.decrypt("cookie0519", saved);
				if (saved != null) object = new JSONObject(saved);
				// If the stored text is not valid JSON, the exception skips this put, so "{}" is
				// written over it.
				object.put(request.getURI().getHost(), array);
			} catch (JSONException e) {
				SdkLog.logException(e);
			}

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(CryptoUtil.encrypt("cookie0519", "cookie"),
					CryptoUtil.encrypt("cookie0519", object.toString()));
			editor.commit();
		}
	}

	private synchronized void restoreCookies(DefaultHttpClient client,
			String host) {
		CookieStore cookieStore = client.getCookieStore();
		String saveCookieStr = loadCookies(preferences, host);
		// "sid=abc;lang=ja;" splits into two entries. Pieces of two characters or fewer are
		// skipped, and each piece is cut at the first "=", so "t=a=b" gives name t and value a=b.
		String[] cookiesArray = saveCookieStr.split(";");
		for (int i = 0; i < cookiesArray.length; i++) {
			if (cookiesArray[i].length() > 2) {
				String[] nv = cookiesArray[i].split("=", 2);
				String name = nv[0].trim();
				String value = nv.length > 1 ? nv[1].trim() : "";
				BasicClientCookie cookie = new BasicClientCookie(name, value);
				// Domain set to the host and path set to "/" let the cookie match any path on that
				// host.
				cookie.setDomain(host);
				cookie.setPath("/");
				cookieStore.addCookie(cookie);
			}
		}
		this.client.setCookieStore(cookieStore);
	}

	/**
	 * Builds a "name=value;" string for one host: {"h":["sid=abc","lang=ja"]} gives
	 * "sid=abc;lang=ja;" for host h. Null preferences, nothing saved or an absent host give "",
	 * and a JSON error partway returns what was built so far.
	 */
	public static String loadCookies(SharedPreferences pref, String host) {
		if (null == pref) {
			return "";
		}
		String saveCookieStr = pref.getString(CryptoUtil.encrypt("cookie0519",
				"cookie"), null);
		if (saveCookieStr != null) {
			saveCookieStr = CryptoUtil.decrypt("cookie0519", saveCookieStr);
		}
		if (saveCookieStr != null) {
			String ret = "";
			try {
				JSONObject object = new JSONObject(saveCookieStr);
				if (!object.isNull(host)) {
					JSONArray array = object.getJSONArray(host);
					for (int i = 0; i < array.length(); i++) {
						ret += array.getString(i) + ";";
					}
					return ret;
				}
			} catch (JSONException e) {
				SdkLog.logException(e);
				return ret;
			}
		}
		return "";
	}

	/**
	 * リクエストを実行し、結果をResponseCallbackに渡す。
	 * いずれの場合でも、最後にはコネクションマネージャーをシャットダウンする。
	 */
	@Override
	public final void run() {
		String strResponse;
		byte[] byteResponse;
		try {
			if (binaryResponse) {
				// バイナリレスポンスを取得する場合
				byteResponse = client.execute(request,
						new ByteResponseHandler(HttpRequestTask.this));
				callback.deliverBytes(byteResponse);
			} else {
				// テキストレスポンスを取得する場合
				strResponse = client.execute(request,
						new StringResponseHandler(HttpRequestTask.this));

				// cookieを保存する。
				saveCookies();
				callback.sendResult(strResponse);
			}
		} catch (Exception e) {
			SdkLog.logException(e);
			// Non-200 statuses arrive here as HttpResponseException thrown by the response
			// handlers.
			callback.notifyFailure(e, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

}
