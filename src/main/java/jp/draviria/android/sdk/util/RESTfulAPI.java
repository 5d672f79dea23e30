/*
 * Sends OAuth-signed GET, POST, PUT and DELETE requests to the REST domain from
 * Kiwi.getDomainRest(true) and reports the outcome to an Android Handler. Each static helper
 * builds the full URL with ConnectionUtils.makeURL, wraps it in a new instance and queues it. The
 * do method for the chosen verb then builds the request, signs it with signRequest, sends it
 * through call and turns the response into a body string with read. Failures are sent to the
 * handler where they happen, and the handler field is then set to null, so onPostExecute, which
 * sends only while the handler is set, adds no second message.
 */
package jp.draviria.android.sdk.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import jp.draviria.android.sdk.Kiwi;
import jp.draviria.android.sdk.util.signpost.CommonsHttpAndroidlibOAuthConsumer;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.signature.HmacSha1MessageSigner;

public class RESTfulAPI extends AsyncConnection {

	/**
	 * Appended after every line read from a body, the last one included, because readLine strips
	 * whatever line ending the body used.
	 */
	private static final String NL = System.getProperty("line.separator");

	public RESTfulAPI(Handler handler, Context context, String url,
			Method method, HttpEntity requestOptions) {
		super(handler, context, url, method, requestOptions);
	}

	public RESTfulAPI(Handler handler, Context context, String url, Method method,
			HttpEntity requestOptions, Integer connTimeout,
			Integer soTimeout) {
		super(handler, context, url, method, requestOptions, connTimeout, soTimeout);
	}

	/**
	 * Connectivity is checked first so an offline device fails at once with a ConnectException,
	 * which every do method catches and reports as code 6. The timeouts, null included, are passed
	 * through unchanged to ConnectionUtils.getHttpClient.
	 */
	private HttpResponse call(HttpUriRequest request, Integer connTimeout,
			Integer soTimeout) throws ClientProtocolException, IOException {
		if (!ConnectionUtils.checkConnected(context)) {
			throw new ConnectException("No Network Connectivity");
		}
		return ConnectionUtils.getHttpClient(connTimeout,
				soTimeout).execute(request);
	}

	/**
	 * Parameters are folded into the URL by makeURL and no entity is sent, so this and get differ
	 * only in the verb.
	 */
	public static void delete(Handler handler, Context context, String urlEndPoint,
			Integer connTimeout, Integer soTimeout, NameValuePair... params) {
		new RESTfulAPI(handler, context,
				ConnectionUtils.makeURL(Kiwi.getDomainRest(true) + urlEndPoint, false,
						params).toString(),
				AsyncConnection.Method.DELETE, null,
				connTimeout, soTimeout).queue();
	}

	public static void delete(Handler hander, Context context, String urlEndPoint,
			NameValuePair... params) {
		delete(hander, context, urlEndPoint, null, null, params);
	}

	public static void get(Handler handler, Context context, String urlEndPoint,
			Integer connTimeout, Integer soTimeout, NameValuePair... params) {
		new RESTfulAPI(handler, context,
				ConnectionUtils.makeURL(Kiwi.getDomainRest(true) + urlEndPoint, false,
						params).toString(),
				AsyncConnection.Method.GET, null, connTimeout, soTimeout).queue();
	}

	public static void get(Handler handler, Context context, String urlEndPoint,
			NameValuePair... params) {
		get(handler, context, urlEndPoint, null, null, params);
	}

	/**
	 * Appends xoauth_requestor_id and opensocial_app_id (Kiwi.getAppId()) to the caller's pairs.
	 * Null or empty input yields just these two; one given pair a yields the three-element array
	 * [a, xoauth_requestor_id, opensocial_app_id]. Names already present are not replaced, so a
	 * duplicate name appears twice.
	 */
	public static NameValuePair[] getParamsWithDefault(String xoauthRequestorId,
			NameValuePair... params) {
		if ((params == null) || (params.length < 1)) {
			return new NameValuePair[] { new BasicNameValuePair("xoauth_requestor_id", xoauthRequestorId),
					new BasicNameValuePair("opensocial_app_id", Kiwi.getAppId()) };
		}
		// the given params come first, followed by the default ones
		NameValuePair[] defaultParams = getParamsWithDefault(xoauthRequestorId);
		NameValuePair[] merged = new NameValuePair[params.length + defaultParams.length];
		System.arraycopy(params, 0, merged, 0, params.length);
		System.arraycopy(defaultParams, 0, merged, params.length,
				defaultParams.length);
		return merged;
	}

	/**
	 * Message.obtain puts the code in what and the body in obj; nothing is sent once handler is
	 * null, which is how read and the do methods keep later reports from going out.
	 */
	private void handleMessage(int code, String result) {
		if (handler != null) {
			Message msg = Message.obtain(handler, code, result);
			handler.sendMessage(msg);
		}
	}

	public static void post(Handler hander, Context context, String urlEndPoint,
			HttpEntity requestOptions, NameValuePair... params) {
		post(hander, context, urlEndPoint, null, null, requestOptions, params);
	}

	/**
	 * requestOptions becomes the body while params go into the URL; doPost labels the body
	 * application/json whatever the entity holds.
	 */
	public static void post(Handler handler, Context context, String urlEndPoint,
			Integer connTimeout, Integer soTimeout,
			HttpEntity requestOptions, NameValuePair... params) {
		new RESTfulAPI(handler, context,
				ConnectionUtils.makeURL(Kiwi.getDomainRest(true) + urlEndPoint, false,
						params).toString(),
				AsyncConnection.Method.POST, requestOptions,
				connTimeout, soTimeout).queue();
	}

	public static void put(Handler handler, Context context, String urlEndPoint,
			HttpEntity requestOptions, NameValuePair... params) {
		put(handler, context, urlEndPoint, null, null, requestOptions, params);
	}

	public static void put(Handler handler, Context context, String urlEndPoint,
			Integer connTimeout, Integer soTimeout,
			HttpEntity requestOptions, NameValuePair... params) {
		new RESTfulAPI(handler, context,
				ConnectionUtils.makeURL(Kiwi.getDomainRest(true) + urlEndPoint, false,
						params).toString(),
				AsyncConnection.Method.PUT, requestOptions,
				connTimeout, soTimeout).queue();
	}

	/**
	 * Only 200, 201 and 202 yield a body. For 401, 403 and 404 the status itself is sent as the
	 * message code and the handler is cleared, so the caller hears exactly once. Any other status,
	 * say 500, is only logged and returns null with the handler still set, so onPostExecute then
	 * sends code 3.
	 */
	private String read(HttpResponse response) throws IOException {
		int statusCode = response.getStatusLine().getStatusCode();
		if ((statusCode == 200)
				|| (statusCode == 201)
				|| (statusCode == 202)) {
			InputStream in = response.getEntity().getContent();
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append(NL);
			}
			Kiwi.debug(sb.toString());
			return sb.toString();
		}
		if (statusCode == 401) {
			handleMessage(401, null);
			handler = null;
			return null;
		}
		if (statusCode == 403) {
			handleMessage(403, null);
			handler = null;
			return null;
		}
		if (statusCode == 404) {
			handleMessage(404, null);
			handler = null;
			return null;
		}
		Kiwi.error("error response: " + response.getStatusLine().getStatusCode());
		return null;
	}

	/**
	 * A new consumer is built for each request from the Kiwi consumer key and secret, using
	 * HMAC-SHA1 and KiwiSigningStrategy. Signing errors are only logged, and the caller goes on to
	 * send the request.
	 */
	private static void signRequest(HttpUriRequest request) {
		try {
			OAuthConsumer consumer = new CommonsHttpAndroidlibOAuthConsumer(
					Kiwi.getConsumerKey(), Kiwi.getConsumerSecret());
			consumer.setMessageSigner(new HmacSha1MessageSigner());
			consumer.setSigningStrategy(new KiwiSigningStrategy());
			// The signing strategy sets the Authorization header on this same request object,
			// which the caller then sends.
			consumer.sign(request);
			Kiwi.debug(consumer.getConsumerKey());
		} catch (OAuthMessageSignerException e) {
			Kiwi.error(request.getURI().toString(), e);
		} catch (OAuthExpectationFailedException e) {
			Kiwi.error(request.getURI().toString(), e);
		} catch (OAuthCommunicationException e) {
			Kiwi.error(request.getURI().toString(), e);
		}
	}

	@Override
	public String doDelete() {
		// The three narrower catches must precede IOException, of which they are subclasses, or
		// the code would not compile. A failure sends code 6 for ConnectException, 1 for either
		// timeout and 3 for any other I/O error.
		try {
			HttpDelete request = new HttpDelete(url);
			signRequest(request);
			return read(call(request, connTimeout, soTimeout));
		} catch (ConnectException e) {
			handleMessage(6, null);
			Kiwi.error(e);
		} catch (ConnectTimeoutException e) {
			handleMessage(1, null);
			Kiwi.error(e);
		} catch (SocketTimeoutException e) {
			handleMessage(1, null);
			Kiwi.error(e);
		} catch (IOException e) {
			handleMessage(3, null);
			Kiwi.error(e);
		}
		// Reached only after an exception, since read's result is returned directly; clearing the
		// handler keeps onPostExecute from adding a code 3 message.
		handler = null;
		return null;
	}

	@Override
	public String doGet() {
		try {
			HttpGet request = new HttpGet(url);
			signRequest(request);
			return read(call(request, connTimeout, soTimeout));
		} catch (ConnectException e) {
			handleMessage(6, null);
			Kiwi.error(e);
		} catch (ConnectTimeoutException e) {
			handleMessage(1, null);
			Kiwi.error(e);
		} catch (SocketTimeoutException e) {
			handleMessage(1, null);
			Kiwi.error(e);
		} catch (IOException e) {
			handleMessage(3, null);
			Kiwi.error(e);
		}
		handler = null;
		return null;
	}

	@Override
	public String doPost() {
		try {
			HttpPost request = new HttpPost(url);
			// The entity and Content-Type are set before signRequest, so the request is complete
			// when it is signed.
			request.setEntity(entity);
			request.setHeader("Content-Type", "application/json");
			signRequest(request);
			return read(call(request, connTimeout, soTimeout));
		} catch (ConnectException e) {
			handleMessage(6, null);
			Kiwi.error(e);
		} catch (ConnectTimeoutException e) {
			handleMessage(1, null);
			Kiwi.error(e);
		} catch (SocketTimeoutException e) {
			handleMessage(1, null);
			Kiwi.error(e);
		} catch (IOException e) {
			handleMessage(3, null);
			Kiwi.error(e);
		}
		handler = null;
		return null;
	}

	@Override
	public String doPut() {
		try {
			HttpPut request = new HttpPut(url);
			request.setEntity(entity);
			request.setHeader("Content-Type", "application/json");
			signRequest(request);
			return read(call(request, connTimeout, soTimeout));
		} catch (ConnectException e) {
			handleMessage(6, null);
			Kiwi.error(e);
		} catch (ConnectTimeoutException e) {
			handleMessage(1, null);
			Kiwi.error(e);
		} catch (SocketTimeoutException e) {
			handleMessage(1, null);
			Kiwi.error(e);
		} catch (IOException e) {
			handleMessage(3, null);
			Kiwi.error(e);
		}
		handler = null;
		return null;
	}

	/**
	 * A non-null body is sent with code 0 and a null one with code 3. This runs only when no
	 * earlier step cleared the handler, for example after a 500 response but not after a 401.
	 */
	@Override
	protected void onPostExecute(String result) {
		if (handler != null) {
			handleMessage(result == null ? 3 : 0, result);
		}
	}

}
