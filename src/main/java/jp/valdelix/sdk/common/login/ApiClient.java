/*
 * Sends HTTP requests to the SDK's server in the background for one SDK type. The constructor
 * builds one Apache HttpClient over a thread-safe connection manager, plus a cached thread pool.
 * get, getWithOptions and post each wrap a request in an HttpRequestTask that shares that client
 * and the type's preferences, then submit it to the pool. Results reach the caller only through
 * the ResponseCallback given to each call. An empty or null URL makes a call do nothing, so that
 * callback then never fires.
 */
package jp.valdelix.sdk.common.login;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.Environment;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.cache.SdkLog;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ApiClient {
	/**
	 * Cached pool: a thread is reused or created for each submitted HttpRequestTask, so requests
	 * run concurrently.
	 */
	private ThreadPoolExecutor executor;

	/**
	 * Shared by every request from this instance, together with its cookie store and the
	 * basic-auth credentials set by get and getWithOptions.
	 */
	private DefaultHttpClient httpClient;

	/**
	 * Passed to every task, which restores cookies from it and saves cookies into it.
	 */
	private SharedPreferences preferences;

	/** The SDK's server: the only host that the basic-auth account is given to. */
	private URI server;

	private ApiClient(int connectionTimeout, int socketTimeout,
			SharedPreferences pref, Environment env) {
		this.preferences = pref;
		// If the base URL names no port, getPort gives -1, which AuthScope treats as any port on
		// that host.
		this.server = URI.create(env.getBaseUrl());
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		Scheme ssl = ApiClient.createHttpsScheme();
		schemeRegistry.register(ssl);

		HttpParams params = new BasicHttpParams();
		// Sends the platform's default agent string, read from the http.agent system property.
		params.setParameter(CoreProtocolPNames.USER_AGENT, System
				.getProperty("http.agent"));

		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		HttpConnectionParams.setSocketBufferSize(params, 4096);

		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		httpClient = new DefaultHttpClient(manager, params);

		executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	}

	/**
	 * Timeouts and environment come from AppConfig, and the preferences are chosen per SDK type,
	 * so each type keeps its own saved cookies.
	 */
	public static ApiClient create(SdkType type) {
		return new ApiClient(AppConfig.getConnectionTimeout(), AppConfig.getSocketTimeout(),
				SdkUtil.preferences(type), AppConfig.getEnvironment());
	}

	/**
	 * Uses the library's default SSL socket factory on port 443; any exception is logged and null
	 * is returned.
	 */
	private static Scheme createHttpsScheme() {
		Scheme result = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			result = new Scheme("https", sf, 443);
		} catch (Exception e) {
			SdkLog.logException(e);
		}
		return result;
	}

	/**
	 * サーバーに対してGETでアクセスする。
	 * 
	 * @param url
	 *            アクセスするサーバーのURL
	 * @param params
	 *            GETメソッドでサーバーに送る引数
	 * @param callback
	 *            コールバック
	 */
	public final void get(String url, List<BasicNameValuePair> params,
			final ResponseCallback callback) {
		if (!TextUtils.isEmpty(url)) {
			// Builds the full URL from url and params with SdkUtil.buildUrl and the flag true,
			// unlike getWithOptions, which passes false and no params.
			StringBuilder httpGetUri = SdkUtil.buildUrl(url, true, params);
			SdkLog.logWithCaller(httpGetUri.toString());
			HttpGet httpGet = new HttpGet(new String(httpGetUri));
			String id = "example-user";
			String password = "PASSWORD_PLACEHOLDER";
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
					id, password);
			AuthScope scope = new AuthScope(server.getHost(), server.getPort());
			// The credentials stay on the shared client afterwards, so later requests to the same
			// host and port, posts included, can use them; post does not set them itself.
			httpClient.getCredentialsProvider().setCredentials(scope, creds);
			Runnable getRequestTask = new HttpRequestTask(preferences, httpClient, httpGet, callback);
			executor.submit(getRequestTask);
		}

	}

	/**
	 * 指定されたURLからバイナリデータを取得する。
	 * params、useCache、binaryは使用しない。
	 * 
	 * @param url
	 *            バイナリデータを取得するURL
	 * @param callback
	 *            コールバック
	 */
	public final void getWithOptions(String url, List<BasicNameValuePair> params,
			boolean useCache, final ResponseCallback callback, boolean binary) {
		if (!TextUtils.isEmpty(url)) {
			StringBuilder httpGetUri = SdkUtil.buildUrl(url, false, null);
			SdkLog.logWithCaller(httpGetUri.toString());
			HttpGet httpGet = new HttpGet(new String(httpGetUri));
			String id = "example-user";
			String password = "PASSWORD_PLACEHOLDER";
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
					id, password);
			AuthScope scope = new AuthScope(server.getHost(), server.getPort());
			httpClient.getCredentialsProvider().setCredentials(scope, creds);
			// The true flag makes the task read the body as bytes and hand it to deliverBytes,
			// which reaches onBytes. A JsonHandler callback would instead get an "unknown message
			// code" error, since its dispatch has no bytes case.
			Runnable getRequestTask = new HttpRequestTask(preferences, httpClient, httpGet,
					callback, true);
			executor.submit(getRequestTask);
		}
	}

	public final void post(String url, List<BasicNameValuePair> params,
			final ResponseCallback callback) {
		if (!TextUtils.isEmpty(url)) {
			HttpPost httpPost = new HttpPost(url);
			// A null list is replaced so that the two fixed fields below can still be sent.
			if (params == null) {
				params = new ArrayList<BasicNameValuePair>();
			}
			// These are appended to the caller's own list, so passing the same list to post twice
			// sends each field twice.
			params.add(new BasicNameValuePair("cr", "0"));
			params.add(new BasicNameValuePair("format", "json"));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				httpPost.setEntity(entity);
			} catch (Exception e) {
				// If encoding fails, the request still goes out, only without a body.
				SdkLog.logException(e);
			}
			SdkLog.logWithCaller(url);
			for (BasicNameValuePair param : params) {
				SdkLog.logWithCaller(param.getName() + " => " + param.getValue());
			}
			Runnable getRequestTask = new HttpRequestTask(preferences, httpClient, httpPost,
					callback);
			executor.submit(getRequestTask);
		}
	}

}
