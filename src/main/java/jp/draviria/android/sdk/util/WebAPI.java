/*
 * Sends unsigned GET and POST requests through ConnectionUtils.request and maps their JSON replies
 * to Kiwi status codes for an Android Handler. Static helpers build a URL or an entity and queue a
 * new instance; doGet or doPost returns the body, and onPostExecute reads its status, status_code
 * and kind fields. When a reply signals an authorization failure, onPostExecute posts to the login
 * URL from getLoginUrlForRetry, checks that reply with isStartSessionSuccess, repeats the original
 * request once and grades the repeat with onPostExecuteOfRetry. A failure already reported clears
 * the handler field, so no later message follows it.
 */
package jp.draviria.android.sdk.util;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import jp.draviria.android.sdk.Kiwi;
import jp.draviria.android.sdk.KiwiBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAPI extends AsyncConnection implements APIRequest {
	
	
	public WebAPI(Handler handler, Context context,
			String url, Method method, HttpEntity requestOptions) {
		super(handler, context, url, method, requestOptions);
	}

	public WebAPI(Handler handler, Context context,
			String url, Method method, HttpEntity requestOptions,
			Integer connTimeout, Integer soTimeout) {
		super(handler, context, url, method, requestOptions, connTimeout, soTimeout);
	}

	/**
	 * makeURL gets true here and false in getNoJson; that flag is the only difference between the
	 * two.
	 */
	public static void get(Handler handler, Context context, String path, Integer connTimeout, Integer soTimeout, NameValuePair... params) {
        new WebAPI(handler, context, ConnectionUtils.makeURL(path, true, params).toString(), Method.GET, null, connTimeout, soTimeout).queue();
    }

    public static void get(Handler handler, Context context, String path, NameValuePair... params) {
        get(handler, context, path, null, null, params);
    }
    
	/**
	 * Returns URL_LOGIN with its query replaced by one rturl parameter: URL_LOGIN_CHECK_FOR_LOGIN
	 * with its scheme and authority taken from this request's url and its own path kept. For an
	 * https request to host h, rturl is the login-check path on host h over https.
	 */
	private String getLoginUrlForRetry() {
		Uri url = Uri.parse(this.url);
		Uri.Builder uri = Uri.parse(KiwiBase.URL_LOGIN).buildUpon();
		Uri.Builder rturl = Uri.parse(KiwiBase.URL_LOGIN_CHECK_FOR_LOGIN).buildUpon();
		rturl.scheme(url.getScheme());
		rturl.authority(url.getAuthority());
		// Clearing the query drops any query already in URL_LOGIN, so rturl is the only parameter.
		uri.query("");
		uri.appendQueryParameter("rturl", rturl.build().toString());
		Kiwi.debug("loginCheckUrl=" + uri.build().toString());
		return uri.build().toString();
	}

	public static void getNoJson(Handler handler, Context context, String path, Integer connTimeout, Integer soTimeout, NameValuePair... params) {
		new WebAPI(handler, context, ConnectionUtils.makeURL(path, false, params).toString(), Method.GET, null, connTimeout, soTimeout).queue();
	}

	public static void getNoJson(Handler handler, Context context, String path, NameValuePair... params) {
		getNoJson(handler, context, path, null, null, params);
	}

    private void handleMessage(int message, String response) {
        if (handler != null) {
            Message msg = Message.obtain(handler, message, response);
            handler.sendMessage(msg);
        }
    }

    public static void post(Handler handler, Context context, String path, HttpEntity requestOptions, NameValuePair... params) {
        post(handler, context, path, null, null, requestOptions, params);
    }

    /**
     * This overload puts params into the URL and sends requestOptions as the body. The url
     * overloads below leave the URL as given and turn params or the JSON object into the body with
     * ConnectionUtils.toEntity.
     */
    public static void post(Handler handler, Context context, String path, Integer connTimeout, Integer soTimeout, HttpEntity requestOptions, NameValuePair... params) {
        new WebAPI(handler, context, ConnectionUtils.makeURL(path, false, params).toString(), Method.POST, requestOptions, connTimeout, soTimeout).queue();
    }
    
    public static void post(Handler handler, Context context, String url, Integer connTimeout, Integer soTimeout, JSONObject params) {
        new WebAPI(handler, context, url, Method.POST, ConnectionUtils.toEntity(params), connTimeout, soTimeout).queue();
    }

    public static void post(Handler handler, Context context, String url, Integer connTimeout, Integer soTimeout, NameValuePair... params) {
        new WebAPI(handler, context, url, Method.POST, ConnectionUtils.toEntity(params), connTimeout, soTimeout).queue();
    }

    public static void post(Handler handler, Context context, String url, JSONObject params) {
        post(handler, context, url, null, null, params);
    }

    public static void post(Handler handler, Context context, String url, NameValuePair... params) {
        post(handler, context, url, null, null, params);
    }

    public static void postMultiPart(Handler handler, Context context, String url, MultipartEntity params) {
        postMultiPart(handler, context, url, null, null, params);
    }

    /**
     * Adds the parts format=json and cr=0 to the caller's entity, changing it in place. If a part
     * cannot be encoded, the request is still queued without those parts.
     */
    public static void postMultiPart(Handler handler, Context context, String url, Integer connTimeout, Integer soTimeout, MultipartEntity params) {
        try {
            params.addPart("format", new StringBody("json"));
            params.addPart("cr", new StringBody("0"));
        } catch (UnsupportedEncodingException uee) {

        }

        new WebAPI(handler, context, url, Method.POST, params, connTimeout, soTimeout).queue();
    }
	
	@Override
	public String doDelete() {
		// Returns null without making a request, so onPostExecute reports Kiwi.STATUS_ERROR; a
		// retried DELETE likewise grades as STATUS_ERROR.
		return null;
	}

	@Override
	public String doGet() {
		String response = null;
		HttpGet request = new HttpGet(url);
		// A failure sends code 6 for ConnectException, 1 for either timeout and 3 for any other
		// I/O error, before the handler is cleared below.
		try {
			response = ConnectionUtils.request(context, request, connTimeout, soTimeout);
		} 
		catch (ConnectException e) {
            handleMessage(6, null);
            Kiwi.error(e);
		} 
		catch (ConnectTimeoutException e) {
            handleMessage(1, null);
            Kiwi.error(e);
		} 
		catch (SocketTimeoutException e){
			handleMessage(1, null);
			Kiwi.error(e);
		}
		catch (IOException e) {
            handleMessage(3, null);
            Kiwi.error(e);
		}
		// After a failure, which the catch blocks above have reported, the handler is cleared so
		// that onPostExecute sends nothing more.
		if (response == null) handler = null;
		return response;
	}

	@Override
	public String doPost() {
		String response = null;
		HttpPost request = new HttpPost(url);
		request.setEntity(entity);
		try {
			response = ConnectionUtils.request(context, request, connTimeout, soTimeout);
		} 
		catch (ConnectException e) {
			handleMessage(6, null);
			Kiwi.error(e);
		} 
		catch (ConnectTimeoutException | SocketTimeoutException e){
			handleMessage(1, null);
		}
		catch (IOException e) {
            handleMessage(3, null);
		}
		// The retry path calls this from onPostExecute, so a request failure during retry is
		// reported here, and the handler is cleared so that no second message follows.
		if (response == null) handler = null;
		return response;
	}

	@Override
	public String doPut() {
		return null;
	}
	
    /**
     * start sessionリクエストのレスポンスをチェックしてsession開始の成否を返す
     * @param result start sessionのレスポンス
     * @return session開始が成功しているかどうか
     */
    protected boolean isStartSessionSuccess(String result) {
        // status, login_status and app_installed must all be true, and app_id must equal
        // KiwiBase.getAppId(); a reply with status true but login_status false returns false. A
        // missing status field or unparsable text throws JSONException, which is logged and also
        // yields false.
        try {
            JSONObject json = new JSONObject(result);
            if (json.getBoolean("status")
                    && json.has("login_status") && json.getBoolean("login_status")
                    && json.has("app_id") && json.getString("app_id").equals(KiwiBase.getAppId())
                    && json.has("app_installed") && json.getBoolean("app_installed")) {
                return true;
            }
        } catch (JSONException e) {
            Kiwi.error(e);
        }
        Kiwi.debug("retry start session failed");
        return false;
    }

	@Override
    protected void onPostExecute(String result) {
        // what starts as Kiwi.STATUS_ERROR and stays so for a null result or for a failed reply
        // whose kind is neither authorization nor maintenance. getInt and getString throw when
        // status_code or kind is missing, which gives STATUS_NOJSON.
        if (handler != null) {
            int what = Kiwi.STATUS_ERROR;
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status") == true) {
                        what = Kiwi.STATUS_SUCCESS;
                    } else {
                        int statusCode = json.getInt("status_code");
                        String kind = json.getString("kind");
                        if (statusCode == Kiwi.STATUS_UNAUTHORIZED || "authorization".equalsIgnoreCase(kind)) {
                            // start sessionを再試行してリクエストを再リトライ
                            if (startSessionForRetry()) {
                                // Rerunning the matching do method replaces result, so the final
                                // message carries the retried body. If the repeat fails, that do
                                // method has already sent its own code and cleared the handler,
                                // and handleMessage below sends nothing.
                                if (method == Method.GET) result = doGet();
                                else if (method == Method.POST) result = doPost();
                                else if (method == Method.PUT) result = doPut();
                                else if (method == Method.DELETE) result = doDelete();
                                // The retry runs on the thread that calls onPostExecute, the
                                // request's worker thread (AsyncConnection.run).
                                what = onPostExecuteOfRetry(result);
                            } else {
                                what = Kiwi.STATUS_NOSESSION;
                            }
                        } else if ("maintenance".equalsIgnoreCase(kind)) {
                            what = Kiwi.STATUS_MAINTENANCE;
                        }
                    }
                } catch (JSONException e) {
                    what = Kiwi.STATUS_NOJSON;
                }
            }
            handleMessage(what, result);
        }
    }

	/**
	 * リトライしたリクエストのレスポンス内容のチェック
	 * @param response リトライしたリクエストのレスポンス内容
	 * @return リクエストのステータスコード
	 */
	protected int onPostExecuteOfRetry(String response) {
		// Grades the repeated reply as onPostExecute does, but maps a second authorization failure
		// to Kiwi.STATUS_NOSESSION instead of retrying again, so each request is retried at most
		// once. A null reply stays STATUS_ERROR, and bad JSON gives STATUS_NOJSON.
		int what = Kiwi.STATUS_ERROR;
        Kiwi.debug("retrying onPostExecute...");
		try {
			if (response != null) {
				JSONObject json = new JSONObject(response);
				if (json.getBoolean("status") == true) {
					what = Kiwi.STATUS_SUCCESS;
				} else {
					int statusCode = json.getInt("status_code");
					String kind = json.getString("kind");
					if (statusCode == Kiwi.STATUS_UNAUTHORIZED || "authorization".equalsIgnoreCase(kind)) {
						// リトライしたリクエストも失敗
						what = Kiwi.STATUS_NOSESSION;
					} else if ("maintenance".equalsIgnoreCase(kind)) {
						what = Kiwi.STATUS_MAINTENANCE;
					}
				}
			}
		} catch (JSONException e) {
			what = Kiwi.STATUS_NOJSON;
		}
		return what;
	}

	/**
	 * 手動でstart sessionを実行する。
	 * return::start sessionの成否
	 */
	protected boolean startSessionForRetry() {
		// Exceptions here are only logged, with no handler message; onPostExecute reports a false
		// return as Kiwi.STATUS_NOSESSION.
		Kiwi.debug("startSession for retry");
		HttpPost request = new HttpPost(getLoginUrlForRetry());
		request.setEntity(ConnectionUtils.toEntity(new NameValuePair[] { null }));
		try {
			String response = ConnectionUtils.request(context, request,
					connTimeout, soTimeout);
			return isStartSessionSuccess(response);
		} catch (ConnectException e) {
			Kiwi.error(e);
		} catch (ConnectTimeoutException e) {
			Kiwi.error(e);
		} catch (SocketTimeoutException e){
			Kiwi.error(e);
		} catch (IOException e) {
			Kiwi.error(e);
		}
		return false;
	}
}
