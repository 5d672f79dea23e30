/*
 * Wraps Apache HttpClient for the SDK. Each get, post, request or getBinary call builds a fresh
 * DefaultHttpClient through getHttpClient, but every such client points at the one static
 * cookieStore, so session cookies carry over between requests. execute checks connectivity before
 * building the client. saveCookieStore and restoreCookieStore copy that store to and from a
 * private SharedPreferences entry as JSON, and syncCookie copies it into the WebView CookieManager
 * so web pages see the same session.
 */
package jp.draviria.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP for the SDK: one cookie store shared by every request (and saved across runs), the SDK's
 * user agent, and the default timeouts (connect 5000 ms, socket none) where a caller passes null.
 */
public class ConnectionUtils {
    private static final String PREFS = "kiwi_cookies";
    private static final String PREFS_KEY = "cookies";
    /**
     * Static, so it outlives any single client and keeps the session until clearCookie is called
     * or the process ends.
     */
    private static final BasicCookieStore cookieStore = new BasicCookieStore();

    private ConnectionUtils() {
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName from the installed package; null when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getUserAgent() {
        // KiwiWebView sets the same string, so HTTP calls and web pages present one agent.
        return "KiwiSDK (Android " + Build.VERSION.RELEASE + ")";
    }

    public static boolean checkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static HttpClient getHttpClient(Integer connTimeout, Integer soTimeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connTimeout == null ? 5000 : connTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout == null ? 0 : soTimeout);
        HttpProtocolParams.setUserAgent(params, getUserAgent());
        DefaultHttpClient client = new DefaultHttpClient(params);
        // A new client is built for each call, but cookies it receives land in the shared store.
        client.setCookieStore(cookieStore);
        // LaxRedirectStrategy also follows redirects for POST responses, not just for GET and
        // HEAD.
        client.setRedirectStrategy(new LaxRedirectStrategy());
        return client;
    }

    /** The URL with the parameters appended (null ones skipped); json adds format=json&cr=0. */
    public static String makeURL(String url, boolean json, NameValuePair... params) {
        // nonNull also drops pairs whose value is null, so optional parameters can be passed as
        // null-valued pairs.
        List<NameValuePair> list = nonNull(params);
        if (json) {
            list.add(new BasicNameValuePair("format", "json"));
            list.add(new BasicNameValuePair("cr", "0"));
        }
        // Reached only when json is false and every parameter was null or null-valued.
        if (list.isEmpty()) {
            return url;
        }
        // Example: "/p?a=1" with json true and no params gives "/p?a=1&format=json&cr=0". Values
        // are UTF-8 form-encoded, so a space becomes '+'.
        return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(list, StandardCharsets.UTF_8);
    }

    private static List<NameValuePair> nonNull(NameValuePair... params) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // A null varargs array, from passing null directly, counts as no parameters.
        if (params != null) {
            for (NameValuePair p : params) {
                if (p != null && p.getValue() != null) list.add(p);
            }
        }
        return list;
    }

    public static HttpEntity toEntity(NameValuePair... params) {
        return new UrlEncodedFormEntity(nonNull(params), StandardCharsets.UTF_8);
    }

    /** Form-encodes the object's keys; an array value becomes key[0], key[1], ... */
    public static HttpEntity toEntity(JSONObject json) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optJSONArray returns null for non-array values, which are sent through optString; a
            // nested object is sent as its JSON text.
            JSONArray array = json.optJSONArray(key);
            if (array == null) {
                list.add(new BasicNameValuePair(key, json.optString(key)));
            } else {
                for (int i = 0; i < array.length(); i++) {
                    // Example: {"ids":[4,7]} yields ids[0]=4 and ids[1]=7. The brackets are
                    // percent-encoded in the body.
                    list.add(new BasicNameValuePair(key + "[" + i + "]", array.optString(i)));
                }
            }
        }
        return new UrlEncodedFormEntity(list, StandardCharsets.UTF_8);
    }

    public static String get(Context context, String url, Integer connTimeout, Integer soTimeout, NameValuePair... params) throws IOException {
        // GET always appends format=json&cr=0; the POST paths do not.
        return request(context, new HttpGet(makeURL(url, true, params)), connTimeout, soTimeout);
    }

    public static String post(Context context, String url, Integer connTimeout, Integer soTimeout, NameValuePair... params) throws IOException {
        // Null and null-valued pairs are dropped here as well, through toEntity.
        return post(context, url, connTimeout, soTimeout, toEntity(params));
    }

    public static String post(Context context, String url, Integer connTimeout, Integer soTimeout, HttpEntity entity) throws IOException {
        HttpPost request = new HttpPost(url);
        request.setEntity(entity);
        return request(context, request, connTimeout, soTimeout);
    }

    /** Sends the request and returns the body, whatever the status; ConnectException when offline. */
    public static String request(Context context, HttpUriRequest request, Integer connTimeout, Integer soTimeout) throws IOException {
        // Reading the whole entity consumes it. A response with no entity makes EntityUtils throw
        // IllegalArgumentException instead of returning a body.
        return EntityUtils.toString(execute(context, request, connTimeout, soTimeout).getEntity(), StandardCharsets.UTF_8);
    }

    private static HttpResponse execute(Context context, HttpUriRequest request, Integer connTimeout, Integer soTimeout) throws IOException {
        // Checked before any client is built, so an offline call fails at once without touching
        // the network.
        if (!checkConnected(context)) {
            throw new ConnectException("No Network Connectivity");
        }
        return getHttpClient(connTimeout, soTimeout).execute(request);
    }

    public static byte[] getBinary(Context context, String url, Integer connTimeout, Integer soTimeout) throws IOException {
        // Unlike get, no format parameters are appended; the URL is used as given.
        return EntityUtils.toByteArray(execute(context, new HttpGet(url), connTimeout, soTimeout).getEntity());
    }

    /** The decoded image, or null when it can't be had. */
    public static Bitmap getImage(Context context, String url, Integer connTimeout, Integer soTimeout) {
        try {
            byte[] data = getBinary(context, url, connTimeout, soTimeout);
            // decodeByteArray returns null for bytes that are not an image. An IOException or a
            // runtime failure, such as a missing entity, also ends in null.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static void clearCookie() {
        // Clears only the in-memory store. The saved copy remains until saveCookieStore overwrites
        // it, and syncCookie never removes cookies from CookieManager.
        cookieStore.clear();
    }

    public static void saveCookieStore(Context context) {
        JSONArray array = new JSONArray();
        for (Cookie cookie : cookieStore.getCookies()) {
            try {
                // Only name, value, domain, path and expiry are kept, so other attributes such as
                // secure are lost. A session cookie with no expiry is stored as 0, which
                // restoreCookieStore reads back as no expiry.
                array.put(new JSONObject().put("name", cookie.getName()).put("value", cookie.getValue())
                        .put("domain", cookie.getDomain()).put("path", cookie.getPath())
                        .put("expiry", cookie.getExpiryDate() == null ? 0 : cookie.getExpiryDate().getTime()));
            } catch (JSONException e) {
                // a cookie that can't be written is not saved
            }
        }
        // commit writes synchronously and blocks until the preferences file is written.
        prefs(context).edit().putString(PREFS_KEY, array.toString()).commit();
    }

    public static void restoreCookieStore(Context context) {
        try {
            // A missing entry defaults to an empty array, which restores nothing.
            JSONArray array = new JSONArray(prefs(context).getString(PREFS_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // A malformed entry throws here and ends the loop. Cookies read before it stay
                // restored, and later ones are skipped.
                JSONObject o = array.getJSONObject(i);
                BasicClientCookie cookie = new BasicClientCookie(o.getString("name"), o.getString("value"));
                // The null fallback leaves domain or path unset when the key is absent; a null put
                // into the JSON earlier removes the key.
                cookie.setDomain(o.optString("domain", null));
                cookie.setPath(o.optString("path", null));
                long expiry = o.optLong("expiry");
                // addCookie replaces an equal cookie already in the store and skips one that has
                // expired, so restoring twice adds no duplicates.
                if (expiry != 0) cookie.setExpiryDate(new Date(expiry));
                cookieStore.addCookie(cookie);
            }
        } catch (JSONException e) {
            // nothing saved that can be read
        }
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the preferences file to this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Copies the session cookies into the web views' cookie manager for the given URL. */
    public static void syncCookie(String url) {
        CookieManager manager = CookieManager.getInstance();
        for (Cookie cookie : cookieStore.getCookies()) {
            // Only name, value and path are passed, not the cookie's domain or expiry. The WebView
            // therefore keeps each one as a session cookie for the given URL's host.
            manager.setCookie(url, cookie.getName() + "=" + cookie.getValue()
                    + (cookie.getPath() == null ? "" : "; path=" + cookie.getPath()));
        }
    }
}
