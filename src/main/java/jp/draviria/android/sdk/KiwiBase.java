package jp.draviria.android.sdk;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicNameValuePair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

import jp.draviria.android.sdk.util.ConnectionUtils;
import jp.draviria.android.sdk.util.ContextUtils;
import jp.draviria.android.sdk.util.ImageUtils;
import jp.draviria.android.sdk.util.KiwiNotificationService;
import jp.draviria.android.sdk.util.MinimailChecker;
import jp.draviria.android.sdk.util.RESTfulAPI;
import jp.draviria.android.sdk.util.WebAPI;
import jp.draviria.android.sdk.view.BrowserActivity;
import jp.draviria.android.sdk.view.KiwiWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kiwi プラットフォーム SDK 基幹ライブラリです。
 */
public class KiwiBase {

    static {
        // Static initializers run in textual order, and the String fields below call native
        // getters such as getCookieDomainPf and getAppId while the class initializes. The library
        // therefore has to be loaded here, ahead of them; moving this block below those fields
        // would make the native calls fail with UnsatisfiedLinkError during class loading.
        System.loadLibrary("kiwiapp");
    }

    /**
     * {@link Context}
     * </br><font color="red"><b>{@link Context#getApplicationContext()} 以外には設定しないでください。</b></font>
     */
    Context context = null;

    /**
     * String kiwi configuration file name.
     */
    private static final String KIWI = "kiwi";

    /**
     * String kiwiw configuration file name.
     */
    private static final String KIWIW = "kiwiw";

    /**
     * String Domain Cookie for Kiwi platform.
     */
    private static final String COOKIEDOMAINPF = getCookieDomainPf();

    /**
     * String Domain Cookie for IRLB.
     */
    private static final String COOKIEDOMAINIRLB = getCookieDomainIrlb();

    /**
     * String Domain for Kiwi API.
     */
    private static final String DOMAIN = getDomain();

    /**
     * String SSL Domain for Kiwi API.
     */
    private static final String DOMAINSSLAPI = getDomainSslApi();

    /**
     * String SSL Domain for Kiwi Auth.
     */
    private static final String DOMAINSSLAUTH = getDomainSslAuth();

    /**
     * boolean debug mode.<br />
     * true: debug mode<br />
     * false: product mode
     */
    private static boolean DEBUG = false;

    /**
     * getDomainWeb reads DOMAIN, DOMAINSSLAPI and DOMAINSSLAUTH through method calls, and the
     * compiler does not flag a read made through a method call as a forward reference. These URL
     * fields therefore have to stay below the domain fields; if they were moved above them they
     * would be built while those fields are still null, and the URLs would contain the text null.
     */
    private static final String URL_PEOPLE_UNENCODED_SSL = getDomainWeb(true) + "/people/?cr=0&format=json&dmk=login";

    /**
     * URLEncoder.encode(String) uses the platform default charset and escapes every reserved
     * character, so a suffix such as /people/?cr=0&format=json becomes
     * %2Fpeople%2F%3Fcr%3D0%26format%3Djson and the whole URL can travel as a single query value.
     */
    private static final String URL_PEOPLE_ENCODED_SSL = URLEncoder.encode(URL_PEOPLE_UNENCODED_SSL);

    /**
     * Same people path and flags, but on the auth domain rather than the domain that
     * getDomainWeb(true) picks.
     */
    private static final String URL_PEOPLE_UNENCODED_AUTH_TRIAL_SSL = getDomainAuth() + "/people/?cr=0&format=json&dmk=login";

    private static final String URL_PEOPLE_ENCODED_AUTH_TRIAL_SSL = URLEncoder.encode(URL_PEOPLE_UNENCODED_AUTH_TRIAL_SSL);

    private static final String URL_AUTH_NATIVE_REDIRECT_UNENCODED = getDomainWeb(true) + "/auth/nativeRedirect.php?cr=0&format=json&dmk=login";

    private static final String URL_AUTH_NATIVE_REDIRECT_ENCODED = URLEncoder.encode(URL_AUTH_NATIVE_REDIRECT_UNENCODED);

    private static final String URL_AUTH_NATIVE_REDIRECT_UNENCODED_SSL = getDomainWeb(true) + "/auth/nativeRedirect.php?cr=0&format=json&dmk=login";

    private static final String URL_AUTH_NATIVE_REDIRECT_ENCODED_SSL = URLEncoder.encode(URL_AUTH_NATIVE_REDIRECT_UNENCODED_SSL);

    /**
     * The people URL is encoded once into URL_PEOPLE_ENCODED_SSL and then encoded again together
     * with this path, so each percent sign from the first pass becomes %25; for example %2F turns
     * into %252F. getAppId is a native call, so this line also depends on the library already
     * being loaded.
     */
    private static final String URL_APPSTART_ENCODED_SSL = URLEncoder.encode("/auth/appStart/input.php?app_id=" + getAppId() + "&rturl=" + URL_PEOPLE_ENCODED_SSL);

    /**
     * Ends with rturl= and no value, so the return URL has to be appended to it.
     */
    private static final String URL_APPSTART_UNENCODED_SSL = "/auth/appStart/input.php?app_id=" + getAppId() + "&rturl=";

    /**
     * String Url for login status.
     */
    private static final String URL_LOGIN_CHECK = getDomainWeb(false, true) + "/auth/checkLoginStatus.php";

    /**
     * URL_LOGIN_CHECK comes from getDomainWeb(false, true), which is the non-SSL DOMAIN plus the
     * app directory. This version with the JSON flags is sent as a form value (auth's rturl), is
     * exposed as URL_LOGIN_CHECK_FOR_LOGIN2 and, once encoded on the next line, becomes
     * URL_LOGIN2's return URL.
     */
    private static final String URL_LOGIN_CHECK_UNENCODED = URL_LOGIN_CHECK + "?cr=0&format=json&dmk=login";

    private static final String URL_LOGIN_CHECK_ENCODED = URLEncoder.encode(URL_LOGIN_CHECK_UNENCODED);

    /**
     * String Url for login status (SSL).
     */
    private static final String URL_LOGIN_CHECK_SSL = getDomainAuthWithAppDir() + "/auth/checkLoginStatus.php";

    /**
     * The SSL check sits on the auth domain with the app directory added by
     * getDomainAuthWithAppDir. isLogin and isLogin2 request URL_LOGIN_CHECK_SSL itself, while this
     * flagged form feeds URL_LOGIN_CHECK_FOR_LOGIN and, once encoded, the rturl of URL_LOGIN and
     * URL_TRIAL.
     */
    private static final String URL_LOGIN_CHECK_SSL_UNENCODED = URL_LOGIN_CHECK_SSL + "?cr=0&format=json&dmk=login";

    static final String URL_LOGIN_CHECK_SSL_ENCODED = URLEncoder.encode(URL_LOGIN_CHECK_SSL_UNENCODED);

    /**
     * configurable login check endpoint.
     */
    public static final String URL_LOGIN_CHECK_FOR_LOGIN = URL_LOGIN_CHECK_SSL_UNENCODED;

    /**
     * configurable login check endpoint.
     */
    public static final String URL_LOGIN_CHECK_FOR_LOGIN2 = URL_LOGIN_CHECK_UNENCODED;

    /**
     * String Url for login.
     */
    public static final String URL_LOGIN = getDomainAuth() + "/auth/login.php?rturl=" + URL_LOGIN_CHECK_SSL_ENCODED;

    /**
     * String Url for login.
     */
    public static final String URL_LOGIN2 = getDomainAuth() + "/auth/login.php?rturl=" + URL_LOGIN_CHECK_ENCODED;

    /**
     * String Url for trial.
     */
    private static final String URL_TRIAL = getDomainAuth() + "/auth/appTrialSelect.php?rturl=" + URL_LOGIN_CHECK_SSL_ENCODED;

    /**
     * String Url for trial without return url.
     */
    private static final String URL_TRIAL_NORT = getDomainAuth() + "/auth/appTrialSelect.php";

    /**
     * String Url for home.
     */
    private static final String URL_HOME = getDomainWeb(true, true) + "/home.php";

    /**
     * String Url for user registration.
     */
    private static final String URL_JOIN = getDomainAuth() + "/auth/signup/input.php?rturl=" + URL_APPSTART_ENCODED_SSL;

    /**
     * String Url for kiwi-coin.
     */
    private static final String URL_COIN = getDomainWeb(true, false) + "/coin/history/coinBookUrl.php";

    /**
     * String Url for payment start.
     */
    private static final String URL_PAYMENT_START = getDomainWeb(true, false) + "/payment/paymentstart.php";

    /**
     * String Thanks url for boot notification.
     */
    private static final String URL_BOOT_THANKS_ENCODED = URLEncoder.encode(getDomainWeb(true, true) + "/ad/thanks.php");

    /**
     * String Url for boot notification.
     */
    private static final String URL_BOOT_NOTIFY = getDomainWeb(true, true) + "/ad/run.php?rturl=" + URL_BOOT_THANKS_ENCODED;

    /**
     * String External invite url.
     */
    private static final String URL_INVITE_EXTERNAL = getDomainWeb(true, true) + "/invite/index.php";

    /**
     * String Internal invite url.
     */
    private static final String URL_INVITE_INTERNAL = getDomainWeb(true, true) + "/invite/internal/appIndex.php";

    /**
     * String url of report daily active users.
     */
    static final String URL_DAU = getDomainWeb(false, true) + "/dau.gif";

    /**
     * String url of the session ID.
     */
    private static final String URL_GLOBAL_SESSION = getDomainWeb(true) + "/auth//globalSession/detail.php";

    /**
     * String login token update url.
     */
    static final String URL_UPDATE_LOGIN_TOKEN = getDomainAuth() + "/auth/appAuth/request.php";

    /**
     * String login token delete url.
     */
    static final String URL_DELETE_LOGIN_TOKEN = getDomainAuth() + "/auth/appAuth/delete.php";

    /**
     * Limit time of login-token expire. (30days)
     */
    private static final long LOGIN_TOKEN_EXPIRE_TIME = 30L * 24L * 60L * 60L * 1000L;

    /**
     * 同期処理のConnectTimeout値(ミリ秒)
     */
    private static final int DEFAULT_CONN_TIMEOUT = 5 * 1000;
    /**
     * 同期処理のSoTimeout値(ミリ秒)
     */
    private static final int DEFAULT_SO_TIMEOUT = 0;

    /**
     * {@link SharedPreferences}
     */
    SharedPreferences sharedPreferences;

    /**
     * URI of the coin book.
     */
    private String coinBookUrl = null;

    /**
     * Application version.
     */
    private static String appVersion = null;

    /**
     * Current application country code.
     */
    private static String countryCode = "";

    /**
     * GCM用のSender ID
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    // kiwi api system path
    private static final String BASE = "/base/";
    /**
     * Every segment starts and ends with a slash, so getDomainWeb(true) + PEOPLE + a file name
     * gives D/A/people/search.php for domain D and app directory A, and callers never add a slash
     * of their own.
     */
    private static final String PEOPLE = "/people/";
    private static final String RANKING = "/ranking/";
    private static final String GROUPS = "/groups/";
    private static final String MINIMAIL = "/minimail/";
    private static final String BOARD = "/board/";
    private static final String PAYMENT = "/payment/";
    private static final String RESPECT = "/respect/";
    private static final String COIN = "/coin/";
    private static final String ALERT = "/alert/";
    private static final String GATEWAY = "/gateway/";
    private static final String STORAGE = "/storage/";
    private static final String AUTH = "/auth/";

    /**
     * Both extra keys are written into the outgoing billing intent by openKiwiAppForBilling and
     * read back from an incoming /kiwiapp intent by checkIntent; the app id is stored as an int,
     * which is why checkIntent reads it with getIntExtra and a default of -1.
     */
    private static final String KIWIAPP_INTENT_APP_ID = "jp.draviria.android.kiwiapp.app_id";
    private static final String KIWIAPP_INTENT_APP_DATA = "jp.draviria.android.kiwiapp.app_data";

    private static final String KW = "kiwi_";

    // items of the image select dialog
    private static final String GALLERY = "ギャラリーから選択";
    private static final String CAMERA = "カメラを起動";
    private static final String DELETE = "選択した画像を削除";
    private static final String CANCEL = "キャンセル";

    /**
     * an instance of the Bitmap which keeping user-selected image in "regist board".<br>
     * The instance should've been recycled before releasing.
     */
    static Bitmap mBitmap = null;
    /**
     * a view which is used to show images in "regist board".
     */
    static ImageView image = null;

    /**
     * Static, so the Activity, the chosen file and the camera Uri survive across KiwiBase
     * instances. openImageCommentDialog sets iActivity and image, the capture callbacks fill
     * mBitmap and iFile, createImageSelectDialog offers the delete entry only while iFile is set,
     * and initRegistBoardImage clears all of them. Until that reset runs, this field keeps the
     * Activity reachable.
     */
    private static Activity iActivity = null;
    static File iFile = null;
    static Uri cameraUri = null;

    /**
     * A label to save login-mail address.
     */
    static String oldAccount = null;
    /**
     * A label to save comment string in "regist board".
     */
    String oldComment = null;


    /**
     * A constructor.
     * @param context {@link KiwiBase#context} (the application context of it is kept)
     */
    public KiwiBase(Context context) {
        // The application context outlives any Activity passed in, so keeping it here does not
        // hold a screen in memory; a null argument fails at this line with NullPointerException.
        this.context = context.getApplicationContext();
        // CookieSyncManager.createInstance has to run before CookieSyncManager.getInstance is
        // used, as removeAllCookie does; getInstance throws IllegalStateException when no instance
        // has been created yet.
        CookieSyncManager.createInstance(this.context);
        // All values this class saves (profile, user type, login token, flags) live in the private
        // preferences file named by KIWI; only the udid is kept apart, in the file named by KIWIW.
        sharedPreferences = this.context.getSharedPreferences(KIWI, Context.MODE_PRIVATE);
        initBilling();
        // DEBUG is static, so the most recently constructed instance decides for the whole process
        // whether debug(String) writes anything. The system property is set only when the app is
        // debuggable and is not reset here otherwise.
        DEBUG = isDebuggable();
        if (DEBUG) {
            System.setProperty("debug", "true");
        }
        // appVersion is static too; getAppVersion returns null until the first instance has been
        // constructed.
        appVersion = ConnectionUtils.getAppVersion(context);
    }

    private void initBilling() {
    }

    /*-----------------------------------------------------------------*
     * Native settings
     *-----------------------------------------------------------------*/

    public static native String getAppDir();

    public static native String getAppId();

    public static native String getConsumerKey();

    public static native String getConsumerSecret();

    public static native String getCookieDomainIrlb();

    public static native String getCookieDomainPf();

    public static native String getDomain();

    public static native String getDomainSslApi();

    public static native String getDomainSslAuth();

    public static native String getFlagOfForceAuthDomainForSSL();

    public static native String getReleaseEnv();

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Chooses between the two cookie domains that were read natively at class load: the platform
     * one for true, the IRLB one for false.
     */
    public static String getCookieDomain(boolean platform) {
        return platform ? COOKIEDOMAINPF : COOKIEDOMAINIRLB;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    /**
     * countryCode is static and starts as an empty string; a value set here replaces it for every
     * instance, and this class does not check it.
     */
    public static void setCountryCode(String countryCode) {
        KiwiBase.countryCode = countryCode;
    }

    /**
     * Returns the same 5000 ms as DEFAULT_CONN_TIMEOUT, written as a literal rather than read from
     * the constant.
     */
    public static int getDefaultConnTimeout() {
        return 5000;
    }

    /**
     * For java.net sockets a read timeout of 0 means waiting without limit.
     */
    public static int getDefaultSoTimeout() {
        return 0;
    }

    /**
     * Three-way choice: ssl false gives DOMAIN; ssl true gives DOMAINSSLAUTH when the native flag
     * equals "1" and DOMAINSSLAPI otherwise. The flag is fetched through a native call every time
     * and is not cached.
     */
    public static String getDomain(boolean ssl) {
        return !ssl ? DOMAIN : isForcingAuthDomainForSSL() ? DOMAINSSLAUTH : DOMAINSSLAPI;
    }

    public static String getDomainAuth() {
        return DOMAINSSLAUTH;
    }

    /**
     * Unlike getDomainWeb, the slash and the app directory are appended unconditionally, so an
     * empty app directory still leaves a trailing slash after the auth domain.
     */
    public static String getDomainAuthWithAppDir() {
        return DOMAINSSLAUTH + "/" + getAppDir();
    }

    public static String getDomainRest(boolean ssl) {
        return DOMAIN;
    }

    public static String getDomainWeb(boolean ssl) {
        return getDomainWeb(ssl, true);
    }

    /**
     * withAppDir false and an empty app directory both give the bare domain; otherwise "/" +
     * appDir is added, so domain D with app directory A gives D/A, and callers append paths that
     * begin with a slash.
     */
    private static String getDomainWeb(boolean ssl, boolean withAppDir) {
        String appDir;
        if (withAppDir) {
            appDir = getAppDir();
        } else {
            appDir = "";
        }
        return getDomain(ssl) + ("".equals(appDir) ? "" : "/" + appDir);
    }

    /**
     * Only the exact string "1" counts as true; any other value, null included, gives false,
     * because equals is called on the literal rather than on the native result.
     */
    public static boolean isForcingAuthDomainForSSL() {
        return "1".equals(getFlagOfForceAuthDomainForSSL());
    }

    /*-----------------------------------------------------------------*
     * Login token
     *-----------------------------------------------------------------*/

    /**
     * Save the login token together with the current user type and uuid.
     * @param token login token, or null to clear it.
     */
    private void setLoginToken(String token) {
        // The token is stamped with the uuid and user type saved at this moment, so it has to be
        // written after fetchBasics has stored the current profile; getLoginToken hides it again
        // as soon as either stamp stops matching.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (token != null) {
            Date tomorrow = new Date();
            String user_type = getUserTypeSaved();
            String uuid = getUUID();
            editor.putString("loginToken", token);
            editor.putString("loginTokenUserType", user_type);
            editor.putString("loginTokenUuid", uuid);
            // Stores the current time in milliseconds under updateDate; clearing writes 0 to the
            // same key.
            editor.putLong("updateDate", tomorrow.getTime());
        } else {
            editor.putString("loginToken", null);
            editor.putString("loginTokenUserType", null);
            editor.putString("loginTokenUuid", null);
            editor.putLong("updateDate", 0);
        }
        // commit writes synchronously and reports completion before returning, so a getLoginToken
        // right after this call already sees the new or cleared values.
        editor.commit();
    }

    /**
     * Get login token, or null if it was saved for another uuid or user type.
     * @return Login token
     */
    public String getLoginToken() {
        // The stored token is returned only when both stamps equal the currently saved uuid and
        // user type. If either side is null or they differ, the result is null even though the
        // token itself stays in the preferences. Example: a token saved while the user type was
        // "3", then fetchBasics stores "1", and this returns null until a new token is saved.
        String result = null;

        String loginTokenUuid = sharedPreferences.getString("loginTokenUuid", null);
        String uuid = getUUID();
        if ((loginTokenUuid != null) && (uuid != null) && loginTokenUuid.equals(uuid)) {
            String loginTokenUserType = sharedPreferences.getString("loginTokenUserType", null);
            String user_type = getUserTypeSaved();
            if ((loginTokenUserType != null) && (user_type != null) && loginTokenUserType.equals(user_type)) {
                result = sharedPreferences.getString("loginToken", null);
            }
        }
        return result;
    }

    /**
     * get response from server of updating login token.
     * @param result json object
     * @return true if token updated or false if error occurred.
     */
    final boolean setLoginTokenResponse(JSONObject result) {
        // Accepts only a JSON object with status true and a token key. Anything else, including
        // the JSONException that getBoolean throws on a missing status, is logged, returns false
        // and leaves the stored token untouched.
        boolean b = false;
        try {
            if (result != null && result.getBoolean("status")
                    && result.has("token") && result.getString("token") != null) {
                // The old token is read only so the log can say whether one existed; it is
                // overwritten either way.
                String old = getLoginToken();
                Kiwi.debug("Login Token Old exists: " + (old != null));
                String token = result.getString("token");
                setLoginToken(token);
                Kiwi.debug("Login token updated.");
                b = true;
            } else {
                error("Token Update Error");
            }
        } catch (Exception e) {
            error("Exception occurred. exception", e);
        }
        return b;
    }

    /**
     * The listener supplies only the Looper that receives the reply; its own handleMessage never
     * sees this request. A successful, non-HTML body is parsed and saved through
     * setLoginTokenResponse, while failed or HTML replies are dropped without telling anyone.
     */
    public boolean updateLoginToken(final Handler listener, final Integer connTimeout, final Integer soTimeout) {
        try {
            WebAPI.get(new Handler(listener.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == Kiwi.STATUS_SUCCESS && checkResult(msg)) {
                        try {
                            setLoginTokenResponse(new JSONObject((String) msg.obj));
                        } catch (JSONException e) {
                            error(e);
                        }
                    }
                }
            }, context, URL_UPDATE_LOGIN_TOKEN, connTimeout, soTimeout);
        } catch (Exception e) {
            error(e);
        }
        return true;
    }

    /**
     * The local token is cleared only when the server reports success and the token passed in is
     * still the one getLoginToken exposes, so deleting an older token on the server never erases a
     * newer one saved in the meantime. With a null token the request is still posted, but nothing
     * is cleared locally.
     */
    public boolean deleteLoginToken(final String token, Handler listener, Integer connTimeout, Integer soTimeout) {
        try {
            WebAPI.post(new Handler(listener.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == Kiwi.STATUS_SUCCESS && token != null && token.equals(getLoginToken())) {
                        setLoginToken(null);
                    }
                }
            }, context, URL_DELETE_LOGIN_TOKEN, connTimeout, soTimeout, new BasicNameValuePair("token", token));
        } catch (Exception e) {
            error(e);
        }
        return false;
    }

    /*-----------------------------------------------------------------*
     * Board image
     *-----------------------------------------------------------------*/

    public static void cameraCapture(android.content.Intent intent) {
        // When the camera returns an intent, its data Uri replaces cameraUri; with a null intent
        // the Uri already stored in cameraUri is loaded instead, and if that is null too,
        // imageUplode does nothing.
        if (intent != null) {
            // 画像のUriを取得
            cameraUri = intent.getData();
        }
        // Uriから画像を取得
        imageUplode(cameraUri);
    }

    /**
     * Unlike cameraCapture there is no stored Uri to fall back on: a null intent leaves the
     * current image unchanged.
     */
    public static void galleryCapture(android.content.Intent intent) {
        if (intent != null) {
            imageUplode(intent.getData());
        }
    }

    /**
     * setting Bitmap and File.
     */
    private static void imageUplode(Uri uri) {
        // Requires openImageCommentDialog to have set iActivity and image first, since both are
        // used here. The file path comes from the MediaStore DATA column of the first cursor row,
        // and the bitmap is loaded separately through getBitmap; a failure such as a Uri without
        // that column or an empty cursor is caught and reported with a toast.
        if (uri != null) {
            try {
                // ContentResolverからMediaStoreに登録されている画像を参照する
                final ContentResolver cr = KiwiBase.iActivity.getContentResolver();
                Cursor managedCursor = cr.query(uri,
                        new String[] { MediaStore.Images.Media.DATA },
                        null,
                        null,
                        null);
                managedCursor.moveToFirst();
                final String path = managedCursor.getString(0);
                managedCursor.close();
                // The previous bitmap is recycled before the new one is decoded, so two full-size
                // images are not held at once; the field is set to null first, so a failing
                // getBitmap does not leave a recycled bitmap in mBitmap.
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                mBitmap = MediaStore.Images.Media.getBitmap(cr, uri);

                Log.d("uri", uri.getPath());
                Log.d("path", path);
                image.setImageBitmap(mBitmap);
                // iFile is what marks an image as chosen: createImageSelectDialog adds the delete
                // entry only while it is non-null.
                iFile = new File(path);
                Log.d("pathnobasyo", iFile.getPath());

            } catch (Exception e) {
                Toast.makeText(iActivity, "画像の取得に失敗しました", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * getter of the Camera Uri.
     * @return cameraUri
     */
    public static Uri getImageCaptureUri() {
        return cameraUri;
    }

    /**
     * releases the image state of "regist board".
     */
    final void initRegistBoardImage() {
        // Recycling first releases the bitmap's pixel memory at once; all five static fields are
        // then cleared, so no Activity or view is kept once the dialog is done and a later dialog
        // starts without a stale image.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        image = null;
        iActivity = null;
        iFile = null;
        cameraUri = null;
    }

    /**
     * MinimailChecker を停止します。
     * @see MinimailChecker#stop()
     */
    public static void stopMinimailChecker() {
        MinimailChecker.stop();
    }

    public static void clearNotification() {
        KiwiNotificationService.sharedInstance().clearNotification();
    }

    /*-----------------------------------------------------------------*
     * Auth
     *-----------------------------------------------------------------*/

    /**
     * login api (call internal)
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    private void auth(final Handler listener, String username, String password, String type, Integer connTimeout, Integer soTimeout) {
        // Posts the credentials to login.php on the auth domain with rturl set to the non-SSL
        // login check, and passes the reply to handleMessageLogin, so the listener receives the
        // same result codes as from isLogin. An exception while starting the request is only
        // logged, and the listener is not told.
        try {
            String url = getDomainAuth() + AUTH + "login.php";
            WebAPI.post(new Handler(listener.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handleMessageLogin(listener, msg);
                }
            }, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("username", username),
                    new BasicNameValuePair("password", password),
                    new BasicNameValuePair("method", type),
                    new BasicNameValuePair("rturl", URL_LOGIN_CHECK_UNENCODED));
        } catch (Exception e) {
            error(e.toString(), e);
        }
    }

    public void auth(Handler listener, String username, String password, Integer connTimeout, Integer soTimeout) {
        // Sends a fixed method value with the credentials; authTest differs only by sending
        // password as the method.
        auth(listener, username, password, "konami_id", connTimeout, soTimeout);
    }

    /**
     * login with the "password" method.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    public void authTest(Handler listener, String username, String password, Integer connTimeout, Integer soTimeout) {
        auth(listener, username, password, "password", connTimeout, soTimeout);
    }

    /**
     * An app with no saved uuid, or with no connection, always runs a full startSession on a new
     * thread. With a uuid, a saved user type that is not trial goes straight to
     * startSessionIfLogout on the calling thread and returns; a missing saved type or a trial type
     * first checks the login on a new thread.
     */
    public void authTrial(final Handler listener, final String target, final Integer connTimeout, final Integer soTimeout) {
        boolean isForTrial = false;
        try {
            isForTrial = (getAppStatus() == Kiwi.APP_HAS_UUID);
            if (isForTrial) {
                // check user status if more quick than connect to network.
                String user_type = getUserTypeSaved();
                // parseInt throws NumberFormatException when the saved type is not a number; that
                // exception reaches the catch below, which sends STATUS_ERROR to the listener. An
                // unknown number maps to STATUS_ERROR in parseUserType and so also counts as not
                // trial.
                if (user_type != null && parseUserType(Integer.parseInt(user_type)) != Kiwi.USER_TRIAL) {
                    Kiwi.debug("[authTrial] user is not trial: " + user_type);
                    startSessionIfLogout(listener, connTimeout, soTimeout);
                    return;
                }
            }
            // Copied into a final local because the anonymous Runnable below can capture only
            // final locals.
            final boolean isTrial = isForTrial;
            // The session calls create their own Handlers on listener's Looper, so running them on
            // this plain thread, which has no Looper, still delivers the results on the listener's
            // thread.
            new Thread(new Runnable() {
                public void run() {
                    debug("[authTrial] target: " + target);
                    if (isTrial) {
                        startSessionIfLogout(listener, connTimeout, soTimeout);
                    } else {
                        startSession(listener, connTimeout, soTimeout);
                    }
                }
            }).start();
        } catch (Exception e) {
            error(e.toString(), e);
            listener.sendMessage(Message.obtain(listener, Kiwi.STATUS_ERROR));
        }
    }

    /**
     * Sends 1 (logged in) or 4 (logged in, saved user type changed) to the listener,
     * or 2 on failure.
     */
    final void handleMessageLogin(Handler listener, Message msg) {
        // A login counts only when status and login_status are true, app_id equals this app's id
        // and app_installed is true. A missing key, an HTML body, a parse error or a failed
        // request all fall through to LOGIN_NG with the original obj. On success the profile is
        // saved before the listener is told, and the token refresh comes last, so setLoginToken
        // stamps it with the uuid and user type that fetchBasics has just stored.
        if (msg.what == Kiwi.STATUS_SUCCESS && checkResult(msg)) {
            try {
                JSONObject result = new JSONObject((String)msg.obj);
                if (result.getBoolean("status")
                        && result.has("login_status") && result.getBoolean("login_status")
                        && result.has("app_id") && result.getString("app_id").equals(KiwiBase.getAppId())
                        && result.has("app_installed") && result.getBoolean("app_installed")) {
                    if (fetchBasics(result)) {
                        // fetchBasics returns true only when a previously saved user type differs
                        // from the one received, which selects the USERTYPE_CHANGED result instead
                        // of plain LOGIN_OK.
                        send(listener, msg, Kiwi.BROWSER_RESULT_LOGIN_OK_USERTYPE_CHANGED);
                    } else {
                        send(listener, msg, Kiwi.BROWSER_RESULT_LOGIN_OK);
                    }
                    // Cookies are persisted through ConnectionUtils only after a successful login,
                    // never after LOGIN_NG.
                    saveCookieStore();
                    // listener is passed only for its Looper; the null timeouts leave the choice
                    // of timeouts to WebAPI, as for the other null timeout arguments in this
                    // class.
                    updateLoginToken(listener, null, null);
                    return;
                }
            } catch (JSONException e) {
                error(e); // parsing error!!!
            }
        }
        send(listener, msg, Kiwi.BROWSER_RESULT_LOGIN_NG);
    }

    @Deprecated
    public void startSession(Handler listener, int timeout, Integer connTimeout, Integer soTimeout) {
        startSession(listener, connTimeout, soTimeout);
    }

    /**
     * The token refresh is started first and runs independently of the login post; its result
     * never reaches listener. With the forced auth domain, the login reply goes straight to
     * handleMessageLogin. Otherwise a first handler sends LOGIN_NG for failed or HTML replies and
     * passes a copy of good replies to loginListener, which then runs the same checks.
     */
    public void startSession(final Handler listener, final Integer connTimeout, final Integer soTimeout) {
        try {
            updateLoginToken(listener, connTimeout, soTimeout);
            final Handler loginListener = new Handler(listener.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handleMessageLogin(listener, msg);
                }
            };
            if (isForcingAuthDomainForSSL()) {
                WebAPI.post(loginListener, context, URL_LOGIN, connTimeout, soTimeout);
            } else {
                WebAPI.post(new Handler(listener.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == Kiwi.STATUS_SUCCESS && checkResult(msg)) {
                            send(loginListener, msg);
                        } else {
                            send(listener, msg, Kiwi.BROWSER_RESULT_LOGIN_NG);
                        }
                    }
                }, context, URL_LOGIN, connTimeout, soTimeout);
            }
        } catch (Exception e) {
            // A failure while starting the requests is reported as LOGIN_NG before it is logged,
            // so the listener is not left waiting for a reply that never comes.
            send(listener, Kiwi.BROWSER_RESULT_LOGIN_NG);
            error(e.toString(), e);
        }
    }

    @Deprecated
    public boolean startSession(int timeout, Integer connTimeout, Integer soTimeout) {
        // Only STATUS_SUCCESS maps to true; every error code, timeout included, gives false.
        return startSessionStatus(timeout, connTimeout, soTimeout) == Kiwi.STATUS_SUCCESS;
    }

    /**
     * Checks the login first and starts a session only when that check reports neither LOGIN_OK
     * nor LOGIN_OK_USERTYPE_CHANGED; a positive result is forwarded as a copy, since the incoming
     * message is recycled by its Looper once handleMessage returns.
     */
    public void startSessionIfLogout(final Handler listener, final Integer connTimeout, final Integer soTimeout) {
        isLogin(new Handler(listener.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Kiwi.BROWSER_RESULT_LOGIN_OK || msg.what == Kiwi.BROWSER_RESULT_LOGIN_OK_USERTYPE_CHANGED) {
                    send(listener, msg);
                } else {
                    startSession(listener, connTimeout, soTimeout);
                }
            }
        }, connTimeout, soTimeout);
    }

    /**
     * @param connTimeout set custom http connection timeout (ms). Set null if you use default settings.
     * @param soTimeout set custom http socket timeout (ms). Set null if you use default settings.
     * @return 0:success<br>
     *          1:timeout.<br>
     *          3:system failure.<br>
     *          6:network connection failure.<br>
     */
    @Deprecated
    public int startSessionStatus(int timeout, Integer connTimeout, Integer soTimeout) {
        // Blocking. It first tries the non-SSL login check and, when that does not confirm a
        // logged-in user with this app installed, falls back to URL_LOGIN, whose reply needs only
        // status true and an info key. url is reassigned before the second request, so the log
        // names whichever request failed. A null or unparsable reply ends as STATUS_ERROR.
        String url = URL_LOGIN_CHECK;
        try {
            String response = ConnectionUtils.get(context, url, connTimeout, soTimeout);
            if (response != null) {
                JSONObject result = new JSONObject(response);
                if (result.getBoolean("status")
                        && result.has("login_status") && result.getBoolean("login_status")
                        && result.has("app_id") && result.getString("app_id").equals(KiwiBase.getAppId())
                        && result.has("app_installed") && result.getBoolean("app_installed")) {
                    fetchBasics(result);
                    return Kiwi.STATUS_SUCCESS;
                }
            }
            url = URL_LOGIN;
            String loginResponse = ConnectionUtils.get(context, url, connTimeout, soTimeout);
            if (loginResponse != null) {
                JSONObject result = new JSONObject(loginResponse);
                if (result.getBoolean("status") && result.has("info")) {
                    fetchBasics(result);
                    return Kiwi.STATUS_SUCCESS;
                }
            }
        } catch (ConnectException e) {
            // A refused connection maps to STATUS_NOCONNECTION and both timeout kinds to
            // STATUS_TIMEOUT; these specific catches have to stay ahead of the final catch of
            // Exception, or the code would not compile.
            error(url, e);
            return Kiwi.STATUS_NOCONNECTION;
        } catch (ConnectTimeoutException e) {
            error(url, e);
            return Kiwi.STATUS_TIMEOUT;
        } catch (SocketTimeoutException e) {
            error(url, e);
            return Kiwi.STATUS_TIMEOUT;
        } catch (Exception e) {
            error(url, e);
        }
        return Kiwi.STATUS_ERROR;
    }

    /**
     * Answers from saved state when it can: no uuid sends APP_NO_UUID and a recognised saved type
     * is sent at once, both without any network access. Otherwise checkUuid.php is asked with the
     * uuid: status true with user_status 1 gives the parsed type, status true with another
     * user_status gives USER_INVALID, status false the literal 4, and a failed, HTML or unparsable
     * reply STATUS_ERROR. The type received is not saved, so the next call asks the server again.
     */
    public void getUserType(final Handler listener, Integer connTimeout, Integer soTimeout) {
        try {
            String url = getDomainAuth() + AUTH + "checkUuid.php";
            final String uuid = getUUID();
            if (uuid == null) {
                send(listener, Kiwi.APP_NO_UUID);
            } else {
                // check user status if more quick than connect to network.
                String m = getUserTypeSaved();
                if (m != null) {
                    int user_type = parseUserType(Integer.parseInt(m));
                    if (user_type != Kiwi.STATUS_ERROR) {
                        // get user-type saved.
                        send(listener, user_type);
                        return;
                    }
                }
                WebAPI.get(new Handler(listener.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == Kiwi.STATUS_SUCCESS && checkResult(msg)) {
                            try {
                                JSONObject result = new JSONObject((String) msg.obj);
                                if (result.getBoolean("status")) {
                                    if (result.getInt("user_status") == 1) {
                                        send(listener, msg, parseUserType(result.getInt("user_type")));
                                    } else {
                                        send(listener, msg, Kiwi.USER_INVALID);
                                    }
                                } else {
                                    send(listener, msg, 4);
                                }
                                return;
                            } catch (JSONException e) {
                                error(e);
                            }
                        }
                        send(listener, msg, Kiwi.STATUS_ERROR);
                    }
                }, context, url, connTimeout, soTimeout,
                        new BasicNameValuePair("uuid", uuid));

            }
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * Blocking twin of the Handler version, with literal codes: 11 when no uuid is saved, the
     * saved type when it maps to a known one, 4 when the server answers status false, and network
     * failures mapped as in startSessionStatus. A null reply or any other error ends as 3,
     * including a saved type that is not a number, since parseInt runs inside the try.
     */
    public int getUserType(Integer connTimeout, Integer soTimeout) {
        final String method = "checkUuid.php";
        int user_type;
        String url = getDomainAuth() + AUTH + method;
        final String uuid = getUUID();
        if (uuid == null) {
            user_type = 11;
        } else {
            try {
                // check user status if more quick than connect to network.
                String m = getUserTypeSaved();
                if (m != null) {
                    user_type = parseUserType(Integer.parseInt(m));
                    if (user_type != Kiwi.STATUS_ERROR) {
                        return user_type;
                    }
                }
                String response = ConnectionUtils.get(context, url, connTimeout, soTimeout,
                        new BasicNameValuePair("uuid", uuid));
                if (response != null) {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("status")) {
                        if (result.getInt("user_status") != 1) {
                            return Kiwi.USER_INVALID;
                        }
                        return parseUserType(result.getInt("user_type"));
                    }
                    return 4;
                }
            } catch (ConnectException e) {
                error(url, e);
                return Kiwi.STATUS_NOCONNECTION;
            } catch (ConnectTimeoutException e) {
                error(url, e);
                return Kiwi.STATUS_TIMEOUT;
            } catch (SocketTimeoutException e) {
                error(url, e);
                return Kiwi.STATUS_TIMEOUT;
            } catch (Exception e) {
                error(url, e);
            }
            user_type = 3;
        }
        return user_type;
    }

    /**
     * get coin info.
     */
    public void getCoin(Handler listener, Integer expire, Integer connTimeout, Integer soTimeout) {
        // A null or non-positive expire passes null in place of the expire pair.
        String url = getDomainWeb(true) + COIN + "summary.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    (expire == null) || expire <= 0 ? null : new BasicNameValuePair("expire", expire.toString()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * ユーザー種別を変換します。
     * @param statusFromService user type from the service
     * @return 21 to 24 for the known types, otherwise 3
     */
    final int parseUserType(int statusFromService) {
        // Maps service codes 1 to 4 onto the user constants; every other number, 0 and negatives
        // included, becomes STATUS_ERROR, which getUserType and authTrial treat as no usable saved
        // type.
        switch(statusFromService) {
            case 1: return Kiwi.USER_JOINED;
            case 2: return Kiwi.USER_EXTERNAL;
            case 3: return Kiwi.USER_TRIAL;
            case 4: return Kiwi.USER_ALLIANCE;
            default: return Kiwi.STATUS_ERROR;
        }
    }

    /**
     * コインショップをオープンする際使用するURLが返却される。<br>
     * 取得に失敗した場合は固定のURLを返す。<br>
     */
    public String getCoinBookUrl() {
        // Blocking on first use: the URL is fetched at most once per instance and cached in
        // coinBookUrl. A failed fetch leaves the field null, so the next call tries again; until
        // then the fixed summary page on the web domain without app directory is returned. The
        // timeouts are fixed at 5000 ms to connect and 0 for the socket.
        String filename = URL_COIN;
        if (coinBookUrl == null) {
            try {
                String response = ConnectionUtils.get(context, filename, 5 * 1000, 0);
                if (response != null) {
                    JSONObject ret = new JSONObject(response);
                    coinBookUrl = ret.getString("coinBookUrl");
                }
            } catch (Exception e) {
                error(filename, e);
            }
        }

        return coinBookUrl != null ? coinBookUrl : (getDomainWeb(true, false) + "/k00001" + COIN + "summary.php#group=coin&tab=getHistory");
    }

    private void setCoinBookUrl(String coinBookUrl) {
        this.coinBookUrl = coinBookUrl;
    }

    /**
     * ベースとなる情報をフェッチするメソッド
     *
     * profile_viewer の uuid, nickname, thumbnail_url, type を保存します。
     *
     * @param result 取得結果
     * @return trueの場合は保存済みのユーザー種別と異なる
     */
    final boolean fetchBasics(JSONObject result) {
        // Walks NS and then profile_viewer; when either is missing, nothing is saved and false is
        // returned. uuid, nickname and thumbnail_url are required once profile_viewer exists,
        // because getString throws on a missing key and stops the method, with the values saved so
        // far kept. The type is written when none was saved yet or when it changed: saved "3" and
        // received "1" stores "1" and returns true; saved null and received "3" stores "3" and
        // returns false.
        boolean b = false;
        try {
            if (result.has("NS")) {
                result = result.getJSONObject("NS");
                if (result.has("profile_viewer")) {
                    result = result.getJSONObject("profile_viewer");
                    if (result != null) {
                        setUUID(result.getString("uuid"));
                        setNickName(result.getString("nickname"));
                        setThumbNailUrl(result.getString("thumbnail_url"));
                        if (result.has("type")) {
                            String saved = getUserTypeSaved();
                            String current = result.getString("type");
                            if ((saved != null) && (!current.equals(saved))) {
                                b = true;
                            }
                            if ((saved == null) || b) {
                                setUserType(current);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            error(e);
        }
        return b;
    }

    /*-----------------------------------------------------------------*
     * People API
     *-----------------------------------------------------------------*/

    /**
     * Get my information.
     * @param addRequestParameter owner uuid, or null.
     * @param listener set it into {@link Handler}.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    public void getPeople(final Handler listener, String addRequestParameter, Integer connTimeout, Integer soTimeout) {
        // A successful, non-HTML reply updates the saved profile through fetchBasics before the
        // listener hears of it. The listener receives a copy of every reply, failures included,
        // with its original what. A null addRequestParameter passes null in place of the owner
        // pair.
        try {
            String url = getDomainWeb(true) + PEOPLE;
            WebAPI.get(new Handler(listener.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == Kiwi.STATUS_SUCCESS && checkResult(msg)) {
                        try {
                            fetchBasics(new JSONObject((String) msg.obj));
                        } catch (JSONException e) {
                            error(e);
                        }
                    }
                    send(listener, msg);
                }
            }, context, url, connTimeout, soTimeout,
                    addRequestParameter == null ? null : new BasicNameValuePair("owner", addRequestParameter));
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * Blocking variant that reads the profile from info rather than NS.profile_viewer and leaves
     * the saved user type alone. Each key is read for the debug log before any value is saved, so
     * one missing key stops the method with nothing stored.
     */
    public void getPeople(Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + PEOPLE;
        debug(url);
        try {
            String response = ConnectionUtils.get(context, url, connTimeout, soTimeout);
            debug(response);
            if (response != null) {
                JSONObject result = new JSONObject(response);
                if (result.getBoolean("status")) {
                    result = result.getJSONObject("info");
                    if (result != null) {
                        debug(result.getString("uuid"));
                        debug(result.getString("nickname"));
                        debug(result.getString("thumbnail_url"));
                        setUUID(result.getString("uuid"));
                        setNickName(result.getString("nickname"));
                        setThumbNailUrl(result.getString("thumbnail_url"));
                    }
                }
            }
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * Refreshes the saved profile from info without notifying any caller. The reply Handler is
     * bound to the calling thread's Looper, so this has to be called on a thread that has one.
     */
    public void updateProfile(Integer connTimeout, Integer soTimeout) {
        debug("updating profile.");
        try {
            String url = getDomainWeb(true) + PEOPLE;
            WebAPI.get(new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == Kiwi.STATUS_SUCCESS && checkResult(msg)) {
                        try {
                            JSONObject result = new JSONObject((String) msg.obj);
                            if (result.getBoolean("status")) {
                                JSONObject info = result.getJSONObject("info");
                                setUUID(info.getString("uuid"));
                                setNickName(info.getString("nickname"));
                                setThumbNailUrl(info.getString("thumbnail_url"));
                            }
                        } catch (JSONException e) {
                            error(e);
                        }
                    }
                }
            }, context, url, connTimeout, soTimeout);
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * A null or empty nickname sends nothing, and the listener never hears back; the app id
     * defaults to this app's, and a null limit or offset passes null in place of its pair.
     */
    public void getPeopleByNickname(Handler listener, String nickname, String appId, Integer limit, Integer offset, Integer connTimeout, Integer soTimeout) {
        if (nickname != null && nickname.length() > 0) {
            String url = getDomainWeb(true) + PEOPLE + "search.php";
            try {
                WebAPI.post(listener, context, url, connTimeout, soTimeout,
                        new BasicNameValuePair("nickname", nickname),
                        new BasicNameValuePair("app_id", appId == null ? getAppId() : appId),
                        limit == null ? null : new BasicNameValuePair("limit", limit.toString()),
                        offset == null ? null : new BasicNameValuePair("offset", offset.toString()));
            } catch (Exception e) {
                error(url, e);
            }
        }
    }

    public void getPeopleLatest(Handler listener, String appId, Integer limit, Integer offset, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + PEOPLE + "latest.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("app_id", appId == null ? getAppId() : appId),
                    limit == null ? null : new BasicNameValuePair("limit", limit.toString()),
                    offset == null ? null : new BasicNameValuePair("offset", offset.toString()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * get people info according to OpenSocial REST API format.
     */
    public void getPeopleREST(Handler listener, String guid, String provider, String aspect, String etag, Integer connTimeout, Integer soTimeout) {
        // Builds an OpenSocial-style relative path: a null guid gives @me, a null provider @self,
        // and etag is appended only when given, so all nulls yield /rest/people/@me/@self. aspect
        // becomes a fields parameter added to the defaults that getParamsWithDefault builds from
        // the saved uuid.
        String url = "/rest/people/" + (guid == null ? "@me" : guid) + "/" + (provider == null ? "@self" : provider) + (etag == null ? "" : "/" + etag);
        try {
            RESTfulAPI.get(listener, context.getApplicationContext(), url, connTimeout, soTimeout,
                    RESTfulAPI.getParamsWithDefault(getUUID(),
                            aspect == null ? null : new BasicNameValuePair("fields", aspect)));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /*-----------------------------------------------------------------*
     * Groups API
     *-----------------------------------------------------------------*/

    /**
     * get my or target's group information.
     */
    public void getGroups(Handler listener, String guid, Integer connTimeout, Integer soTimeout) {
        // A null guid asks for the user's own groups through @me.
        String url = "/rest/groups/" + (guid == null ? "@me" : guid);
        try {
            RESTfulAPI.get(listener, context.getApplicationContext(), url, connTimeout, soTimeout,
                    RESTfulAPI.getParamsWithDefault(getUUID()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * グループに登録されているメンバーの情報を取得します。
     * @param listener set it into {@link Handler}.
     * @param group_type group, "friends" if null.
     * @param user_id app_id, the own app id if null.
     * @param page set value will be page in results. On default, this is 1.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    public void getMembers(Handler listener, String group_type, Integer status, Integer send, String user_id, Integer page, Integer connTimeout, Integer soTimeout) {
        // Every parameter is always sent; null arguments fall back to friends, status 0, send 0,
        // this app's id and page 1.
        String url = getDomainWeb(true) + GROUPS;
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("group", group_type == null ? "friends" : group_type),
                    new BasicNameValuePair("status", status == null ? "0" : status.toString()),
                    new BasicNameValuePair("send", send == null ? "0" : send.toString()),
                    new BasicNameValuePair("app_id", user_id == null ? getAppId() : user_id),
                    new BasicNameValuePair("page", page == null ? "1" : page.toString()));

        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * ユーザーは、指定のグループに登録し、メンバーに加わるAPIです。
     * @param listener set it into {@link Handler}.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    public void registMembers(Handler listener, String group_type, String uuid_to, Integer connTimeout, Integer soTimeout) {
        // Missing arguments throw IllegalArgumentException straight to the caller, outside the
        // try, while failures inside the try while starting the request are only logged.
        if ((group_type != null && uuid_to != null)) {
            String url = getDomainWeb(true) + "/groups/regist.php";
            try {
                WebAPI.post(listener, context, url, connTimeout, soTimeout,
                        new BasicNameValuePair("group", group_type),
                        new BasicNameValuePair("uuid_to", uuid_to));
            } catch (Exception e) {
                error(url, e);
            }
        } else {
            throw new IllegalArgumentException("group: " + group_type + ", uuidTo: " + uuid_to);
        }
    }

    /**
     * ユーザーは、指定のグループから退会する際のAPIです。
     * @param listener set it into {@link Handler}.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    public void deleteMembers(Handler listener, String group_type, Integer connTimeout, Integer soTimeout) {
        // Same split as registMembers: a null group throws to the caller, and request failures are
        // only logged.
        if ((group_type != null)) {
            String url = getDomainWeb(true) + "/groups/deleteRegist.php";
            try {
                WebAPI.post(listener, context, url, connTimeout, soTimeout,
                        new BasicNameValuePair("group_id", group_type));
            } catch (Exception e) {
                error(url, e);
            }
        } else {
            throw new IllegalArgumentException("group_id: " + group_type);
        }
    }

    /**
     * 指定のグループに登録を申請したユーザーの承認を行います。
     * @param listener set it into {@link Handler}.
     * @param reception true means accept to registry. But false means reject to register.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    public void approveMembers(Handler listener, String group_type, boolean reception, Integer connTimeout, Integer soTimeout) {
        // reception travels as 1 for true and 0 for false; a null group throws to the caller.
        if ((group_type != null)) {
            String url = getDomainWeb(true) + "/groups/approval.php";
            try {
                WebAPI.post(listener, context, url, connTimeout, soTimeout,
                        new BasicNameValuePair("group_id", group_type),
                        new BasicNameValuePair("reception", reception ? "1" : "0"));
            } catch (Exception e) {
                error(url, e);
            }
        } else {
            throw new IllegalArgumentException("group_id: " + group_type);
        }
    }

    /*-----------------------------------------------------------------*
     * Activity API
     *-----------------------------------------------------------------*/

    public void getActivity(Handler listener, Integer connTimeout, Integer soTimeout) {
        // Four nulls select the user's own activities for this app with no fields and no options.
        getActivity(listener, null, null, null, null, connTimeout, soTimeout);
    }

    public void getActivity(Handler listener, String guid, String provider, String aspect, String options, Integer connTimeout, Integer soTimeout) {
        String url = "/rest/activities/" + (guid == null ? "@me" : guid) + "/" + (provider == null ? "@self" : provider) + "/@app" + (options == null ? "" : "/" + options);
        try {
            RESTfulAPI.get(listener, context.getApplicationContext(), url, connTimeout, soTimeout,
                    RESTfulAPI.getParamsWithDefault(getUUID(),
                            aspect == null ? null : new BasicNameValuePair("fields", aspect)));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * A null or empty feed body sends nothing. Otherwise the JSON text is sent as a UTF-8
     * StringEntity with the default parameters built from the saved uuid.
     */
    public void postActivity(Handler listener, JSONObject feedBody, Integer connTimeout, Integer soTimeout) {
        try {
            if ((feedBody != null) && feedBody.length() > 0) {
                StringEntity data = new StringEntity(feedBody.toString(), "utf-8");
                debug(data.toString());
                RESTfulAPI.post(listener, context.getApplicationContext(), "/rest/activities/@me/@self/@app", connTimeout, soTimeout, data,
                        RESTfulAPI.getParamsWithDefault(getUUID()));
            }
        } catch (Exception e) {
            error("/rest/activities/@me/@self/@app", e);
        }
    }

    /*-----------------------------------------------------------------*
     * Achievement / AppData / Inspection / Ignorelist API
     *-----------------------------------------------------------------*/

    public void getAchievement(Handler listener, String guid, String achievementId, Integer connTimeout, Integer soTimeout) {
        // The achievement id is appended as an extra segment only when given.
        String url = "/rest/achievement/" + (guid == null ? "@me" : guid) + "/@self/@app" + (achievementId == null ? "" : "/" + achievementId);
        try {
            RESTfulAPI.get(listener, context.getApplicationContext(), url, connTimeout, soTimeout,
                    RESTfulAPI.getParamsWithDefault(getUUID()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void postAchievement(Handler listener, JSONObject achievement, Integer connTimeout, Integer soTimeout) {
        if (achievement != null && achievement.length() > 0) {
            try {
                StringEntity data = new StringEntity(achievement.toString(), "utf-8");
                // toString(2) pretty-prints with two-space indentation for the debug log only; the
                // body sent is the compact text built on the line above.
                debug(achievement.toString(2));
                RESTfulAPI.post(listener, context.getApplicationContext(), "/rest/achievement/@me/@self/@app", connTimeout, soTimeout, data,
                        RESTfulAPI.getParamsWithDefault(getUUID()));
            } catch (Exception e) {
                error("/rest/achievement/@me/@self/@app", e);
            }
        }
    }

    public void getAppData(Handler listener, Integer connTimeout, Integer soTimeout) {
        getAppData(listener, null, connTimeout, soTimeout);
    }

    public void getAppData(Handler listener, String fields, Integer connTimeout, Integer soTimeout) {
        getAppDataByUuid(listener, null, fields, connTimeout, soTimeout);
    }

    public void getAppDataByUuid(Handler listener, String uuid, String fields, Integer connTimeout, Integer soTimeout) {
        try {
            // TextUtils.isEmpty treats an empty string like null, so an empty uuid also falls back
            // to @me and empty fields are left out, unlike the plain null checks in the other
            // methods. Failures here are printed with printStackTrace rather than logged through
            // error.
            String guid = TextUtils.isEmpty(uuid) ? "@me" : uuid;
            BasicNameValuePair fieldsParam = !TextUtils.isEmpty(fields) ? new BasicNameValuePair("fields", fields) : null;
            RESTfulAPI.get(listener, context.getApplicationContext(), "/rest/appdata/" + guid + "/@self/@app", connTimeout, soTimeout,
                    RESTfulAPI.getParamsWithDefault(getUUID(), fieldsParam));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each map entry becomes a string member of one JSON object, sent with PUT rather than POST; a
     * null or empty map sends nothing.
     */
    public void postAppData(Handler listener, Map<String, String> appData, Integer connTimeout, Integer soTimeout) {
        try {
            if (appData != null && appData.size() > 0) {
                JSONObject post = new JSONObject(appData);
                StringEntity data = new StringEntity(post.toString(), "utf-8");
                debug(data.toString());
                RESTfulAPI.put(listener, context.getApplicationContext(), "/rest/appdata/@me/@self/@app", connTimeout, soTimeout, data,
                        RESTfulAPI.getParamsWithDefault(getUUID()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fields is required: with null nothing is deleted and the listener hears nothing.
     */
    public void deleteAppData(Handler listener, String fields, Integer connTimeout, Integer soTimeout) {
        if (fields != null) {
            try {
                BasicNameValuePair fieldsParam = new BasicNameValuePair("fields", fields);
                RESTfulAPI.delete(listener, context.getApplicationContext(), "/rest/appdata/@me/@self/@app", connTimeout, soTimeout,
                        RESTfulAPI.getParamsWithDefault(getUUID(), fieldsParam));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getInspection(Handler listener, String inspectionId, Integer connTimeout, Integer soTimeout) {
        String url = "/rest/inspection/@app/" + inspectionId;
        try {
            RESTfulAPI.get(listener, context.getApplicationContext(), url, connTimeout, soTimeout,
                    RESTfulAPI.getParamsWithDefault(getUUID()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void postInspection(Handler listener, JSONObject inspection, Integer connTimeout, Integer soTimeout) {
        if (inspection != null && inspection.length() > 0) {
            try {
                StringEntity data = new StringEntity(inspection.toString(), "utf-8");
                debug(data.toString());
                RESTfulAPI.post(listener, context.getApplicationContext(), "/rest/inspection/@app", connTimeout, soTimeout, data,
                        RESTfulAPI.getParamsWithDefault(getUUID()));
            } catch (Exception e) {
                error("/rest/inspection/@app", e);
            }
        }
    }

    /**
     * Same body handling as postInspection, but sent with PUT to the path of the single inspection
     * named by inspectionId.
     */
    public void updateInspection(Handler listener, JSONObject inspection, String inspectionId, Integer connTimeout, Integer soTimeout) {
        if (inspection != null && inspection.length() > 0) {
            String url = "/rest/inspection/@app/" + inspectionId;
            try {
                StringEntity data = new StringEntity(inspection.toString(), "utf-8");
                debug(data.toString());
                RESTfulAPI.put(listener, context.getApplicationContext(), url, connTimeout, soTimeout, data,
                        RESTfulAPI.getParamsWithDefault(getUUID()));
            } catch (Exception e) {
                error(url, e);
            }
        }
    }

    public void deleteInspection(Handler listener, String inspectionId, Integer connTimeout, Integer soTimeout) {
        String url = "/rest/inspection/@app/" + inspectionId;
        try {
            RESTfulAPI.delete(listener, context.getApplicationContext(), url, connTimeout, soTimeout,
                    RESTfulAPI.getParamsWithDefault(getUUID()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void getIgnorelist(Handler listener, String guid, String targetGuid, String count, String startIndex, Integer connTimeout, Integer soTimeout) {
        String url = "/rest/ignorelist/" + (guid == null ? "@me" : guid) + "/@all" + (targetGuid != null ? "/" + targetGuid : "");
        debug(url);
        BasicNameValuePair countParam = !TextUtils.isEmpty(count) ? new BasicNameValuePair("count", count) : null;
        BasicNameValuePair startIndexParam = !TextUtils.isEmpty(startIndex) ? new BasicNameValuePair("startIndex", startIndex) : null;
        try {
            RESTfulAPI.get(listener, context.getApplicationContext(), url, connTimeout, soTimeout,
                    RESTfulAPI.getParamsWithDefault(getUUID(), countParam, startIndexParam));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * Posts no body; the entry is identified entirely by the path.
     */
    public void postIgnorelist(Handler listener, String guid, String targetGuid, Integer connTimeout, Integer soTimeout) {
        String url = "/rest/ignorelist/" + (guid == null ? "@me" : guid) + "/@all" + (targetGuid != null ? "/" + targetGuid : "");
        debug(url);
        try {
            RESTfulAPI.post(listener, context.getApplicationContext(), url, connTimeout, soTimeout, null,
                    RESTfulAPI.getParamsWithDefault(getUUID()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void deleteIgnorelist(Handler listener, String guid, String targetGuid, Integer connTimeout, Integer soTimeout) {
        String url = "/rest/ignorelist/" + (guid == null ? "@me" : guid) + "/@all" + (targetGuid != null ? "/" + targetGuid : "");
        debug(url);
        try {
            RESTfulAPI.delete(listener, context.getApplicationContext(), url, connTimeout, soTimeout,
                    RESTfulAPI.getParamsWithDefault(getUUID()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /*-----------------------------------------------------------------*
     * Board API
     *-----------------------------------------------------------------*/

    public void getBoard(Handler listener, Integer page, Integer connTimeout, Integer soTimeout) {
        // The page falls back to 1 for null, 0 or negative values.
        String url = getDomainWeb(true) + BOARD;
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("page", (page == null || page <= 0) ? "1" : page.toString()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /*-----------------------------------------------------------------*
     * Saved user info
     *-----------------------------------------------------------------*/

    protected void setNickName(String nickname) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nickname", nickname);
        editor.commit();
    }

    public String getNickName() {
        return sharedPreferences.getString("nickname", null);
    }

    protected void setThumbNailUrl(String thumbnail) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("thumbnail", thumbnail);
        editor.commit();
    }

    public String getThumbNailUrl() {
        return sharedPreferences.getString("thumbnail", null);
    }

    /**
     * set UserType.
     * @param type user type from the service.
     */
    protected void setUserType(String type) {
        // Stores the service's raw type code as a string; parseUserType converts it when
        // getUserType and authTrial read it back.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_type", type);
        editor.commit();
    }

    /**
     * getter.
     * @return user_type, null if not saved.
     */
    protected String getUserTypeSaved() {
        return sharedPreferences.getString("user_type", null);
    }

    protected void setUUID(String uuid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("uuid", uuid);
        editor.commit();
    }

    /**
     * Reads the preference twice, the first time only to log its absence; the result is null until
     * a login or profile fetch has saved a uuid.
     */
    public String getUUID() {
        if (sharedPreferences.getString("uuid", null) == null) {
            debug("uuid is null.");
        }
        return sharedPreferences.getString("uuid", null);
    }

    /**
     * Created lazily as a random UUID and kept in the separate KIWIW file, so it stays the same
     * across logins and logouts; clearSharedPrefs wipes that file too, and the next call then
     * makes a new one.
     */
    public String getUdid() {
        SharedPreferences udidPrefs = context.getSharedPreferences(KIWIW, Context.MODE_PRIVATE);
        String udid = udidPrefs.getString("kiwiudid", null);
        if (udid != null) {
            debug("udid exists.");
        } else {
            udid = generateUdid();
            SharedPreferences.Editor editor = udidPrefs.edit();
            editor.putString("kiwiudid", udid);
            editor.commit();
            debug("udid saved.");
        }
        return udid;
    }

    /**
     * UUID.randomUUID gives a random version 4 UUID, whose string form is 36 characters including
     * four hyphens.
     */
    private String generateUdid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads the same KIWI file that holds the SDK's own keys such as uuid and loginToken.
     */
    public String getSharedPrefs(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * Writes into the KIWI file as well, so a caller key named like one of the SDK's keys, such as
     * uuid, overwrites that SDK value.
     */
    public void putSharedPrefs(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Clears both files, which also drops the udid, the login token, the saved profile and the
     * bootNotified flag.
     */
    public void clearSharedPrefs() {
        sharedPreferences.edit().clear().commit();
        context.getSharedPreferences(KIWIW, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private String getRunApp() {
        return sharedPreferences.getString("run_app", null);
    }

    final void setRunApp() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("run_app", "1");
        editor.commit();
    }

    /**
     * Requests the app's opensocial page on the web domain without app directory and records
     * run_app only when the request succeeds; the reply Handler is bound to the calling thread's
     * Looper.
     */
    private void runapp() {
        String url = getDomainWeb(true, false) + "/opensocial/" + getAppId() + "/";
        try {
            WebAPI.get(new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == Kiwi.STATUS_SUCCESS) {
                        setRunApp();
                    }
                }
            }, context, url);
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * Connectivity is checked only when no uuid is saved, so a saved uuid yields APP_HAS_UUID even
     * while offline.
     */
    public int getAppStatus() {
        return !TextUtils.isEmpty(getUUID()) ? Kiwi.APP_HAS_UUID : !ConnectionUtils.checkConnected(context) ? Kiwi.APP_NO_CONNECTION : Kiwi.APP_NO_UUID;
    }

    public Context getContext() {
        return context;
    }

    /*-----------------------------------------------------------------*
     * My page API
     *-----------------------------------------------------------------*/

    /**
     * informations on mypage.<br>
     * this is not REST API.
     */
    public JSONObject getMypageInfo(Integer connTimeout, Integer soTimeout) {
        // Blocking; returns the info object of a status-true reply and null for every failure,
        // including a missing info key, whose getJSONObject throws inside the try.
        String url = getDomainWeb(true) + BASE + "mypage.php";
        debug(url);
        try {
            String response = ConnectionUtils.get(context, url, connTimeout, soTimeout);
            debug(response);
            if (response != null) {
                JSONObject result = new JSONObject(response);
                if (result.getBoolean("status")) {
                    result = result.getJSONObject("info");
                    if (result != null) {
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            error(url, e);
        }
        return null;
    }

    /**
     * informations on mypage.<br>
     * this is not REST API.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    public void getMypageInfo(Handler listener, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + BASE + "mypage.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout);
        } catch (Exception e) {
            error(url, e);
        }
    }

    public Date getDateTime(Integer connTimeout, Integer soTimeout) {
        // Blocking; every catch only logs, so each failure, from a refused connection to an
        // unparsable date, returns null.
        String url = getDomainWeb(true, true) + BASE + "dateTime.php";
        Date date = null;
        try {
            String response = ConnectionUtils.get(context, url, connTimeout, soTimeout);
            if (response != null) {
                JSONObject result = new JSONObject(response);
                if (result.getBoolean("status")) {
                    String dateTime = result.getString("date_time");
                    // Only the +09:00 offset is rewritten for the Z pattern; another offset
                    // written with a colon does not parse, DateUtils.parseDate throws, and the
                    // result stays null.
                    if (dateTime != null) {
                        // the "Z" pattern needs the offset without a colon
                        date = DateUtils.parseDate(dateTime.contains("+09:00") ? dateTime.replaceAll("\\+09:00", "+0900") : dateTime,
                                new String[] { "yyyy-MM-dd'T'HH:mm:ssZ" });
                    }
                }
            }
        } catch (ConnectException e) {
            error(url, e);
        } catch (ConnectTimeoutException e) {
            error(url, e);
        } catch (SocketTimeoutException e) {
            error(url, e);
        } catch (Exception e) {
            error(url, e);
        }
        return date;
    }

    public void getEvent(Handler listener, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true, true) + "/app/event/index.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout);
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void getGlobalSessionId(Handler listener, Integer connTimeout, Integer soTimeout) {
        try {
            WebAPI.get(listener, context, URL_GLOBAL_SESSION, connTimeout, soTimeout);
        } catch (Exception e) {
            error(URL_GLOBAL_SESSION, e);
        }
    }

    /*-----------------------------------------------------------------*
     * Minimail API
     *-----------------------------------------------------------------*/

    /**
     * it let you check minimail.
     * @param listener set it into {@link Handler}.
     * @param page set value will be page in results. On default this is 1.
     * @param uuid target uuid, or null.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    public void getMinimail(Handler listener, Integer page, String uuid, Integer connTimeout, Integer soTimeout) {
        // The page falls back to 1 when null or not positive, and a null uuid passes null in place
        // of the uuid pair.
        String url = getDomainWeb(true) + MINIMAIL;
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    (page == null || page <= 0) ? new BasicNameValuePair("page", "1") : new BasicNameValuePair("page", page.toString()),
                    uuid == null ? null : new BasicNameValuePair("uuid", uuid));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * Builds a private message for postMessage: a null uuid_to addresses the user's own uuid,
     * title is added only when given, and a null body sends nothing. Example: body B without a
     * title gives type PRIVATE_MESSAGE, body B and recipients holding one uuid.
     */
    public void registMinimail(Handler listener, String uuid_to, String title, String body, Integer connTimeout, Integer soTimeout) {
        if (body != null) {
            try {
                if (uuid_to == null) {
                    uuid_to = getUUID();
                }
                JSONObject post = new JSONObject();
                post.put("type", "PRIVATE_MESSAGE");
                post.put("body", body);
                if (title != null) {
                    post.put("title", title);
                }
                JSONArray recipients = new JSONArray();
                recipients.put(uuid_to);
                post.put("recipients", recipients);
                postMessage(listener, post, connTimeout, soTimeout);
            } catch (Exception e) {
                error("", e);
            }
        }
    }

    /**
     * Shared by registMinimail and the text-only branch of registBoard; a null or empty object is
     * not sent.
     */
    public void postMessage(Handler listener, JSONObject message, Integer connTimeout, Integer soTimeout) {
        if (message != null && message.length() > 0) {
            try {
                StringEntity data = new StringEntity(message.toString(), "utf-8");
                debug(data.toString());
                RESTfulAPI.post(listener, context.getApplicationContext(), "/rest/messages/@me/@outbox", connTimeout, soTimeout, data,
                        RESTfulAPI.getParamsWithDefault(getUUID()));
            } catch (Exception e) {
                error("/rest/messages/@me/@outbox", e);
            }
        }
    }

    /**
     * start the minimail checker.
     * @param listener set it into {@link Handler}.
     * @param every_unit_time check interval in minutes.
     * @see KiwiBase#stopMinimailChecker()
     */
    public void startMinimailChecker(Handler listener, long every_unit_time) {
        // Converts minutes to milliseconds in long arithmetic, since every_unit_time is a long;
        // for example 5 becomes 300000.
        MinimailChecker.start(context, listener, every_unit_time * 60 * 1000);
    }

    /*-----------------------------------------------------------------*
     * BOARD API（メッセージ）
     *-----------------------------------------------------------------*/

    public void registBoard(Handler listener, String uuid_to, String comment, File file, Integer connTimeout, Integer soTimeout) {
        // Two transports: without a file the comment goes out as a PUBLIC_MESSAGE through the REST
        // outbox, and with a file it is a multipart POST to board/regist.php with the parts file1,
        // owner and comment. A null uuid_to addresses the user's own uuid.
        String url = getDomainWeb(true) + BOARD + "regist.php";
        try {
            if (uuid_to == null) {
                uuid_to = getUUID();
            }
            if (file == null) {
                JSONObject post = new JSONObject();
                post.put("type", "PUBLIC_MESSAGE");
                post.put("body", comment);
                JSONArray recipients = new JSONArray();
                recipients.put(uuid_to);
                post.put("recipients", recipients);
                postMessage(listener, post, connTimeout, soTimeout);
            } else {
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("file1", new FileBody(file));
                multipartEntity.addPart("owner", new StringBody(uuid_to));
                // The comment part is encoded as UTF-8 explicitly, while the owner part uses
                // StringBody's default charset.
                multipartEntity.addPart("comment", new StringBody(comment, Charset.forName("UTF-8")));
                debug("url: " + url);
                WebAPI.postMultiPart(listener, context, url, connTimeout, soTimeout, multipartEntity);
            }
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * Shows a preview of an existing file and posts it through the positive button. The file is
     * decoded with inSampleSize (4 when null), which shrinks each side by that factor: a 2048x1536
     * image with 4 becomes 512x384, a sixteenth of the pixels. A stored oldComment prefills the
     * text field.
     */
    public void openImageCommentDialog(Activity activity, final Handler listener, final String uuid_to, final File file, Integer sampleSize,
            final Integer connTimeout, final Integer soTimeout) {
        View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ContextUtils.getResLayout(context, "image_comment_dialog"),
                        (ViewGroup) activity.findViewById(ContextUtils.getResLayout(context, "layout_root")));
        final EditText commentText = (EditText) layout.findViewById(ContextUtils.getResId(context, "text"));
        if (oldComment != null) {
            commentText.setText(oldComment);
        }
        ImageView imageView = (ImageView) layout.findViewById(ContextUtils.getResId(context, "image"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize == null ? 4 : sampleSize.intValue();
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        builder.setTitle("メッセージ入力");
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("投稿", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // replaced below so that the dialog stays open while posting
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(activity);
        dialog.show();
        // getButton returns null until show() has run, so the listener swap has to follow it; -1
        // is DialogInterface.BUTTON_POSITIVE, and the new listener is a View click listener, which
        // the dialog does not wrap with its own dismiss.
        dialog.getButton(-1).setOnClickListener(new RegistBoardClickListener(this, commentText, listener, uuid_to, file,
                connTimeout, soTimeout, dialog));
    }

    /**
     * Starts the image-picking flow: it stores the Activity and the preview ImageView in the
     * static fields that imageUplode later fills, hands cancel to ResetRegistBoardImageListener
     * and opens the image chooser from the neutral button.
     */
    public void openImageCommentDialog(final Activity iActivity, final Handler listener, final String uuid_to,
            final Integer connTimeout, final Integer soTimeout) {
        KiwiBase.iActivity = iActivity;
        View layout = ((LayoutInflater) iActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ContextUtils.getResLayout(context, "image_comment_dialog"),
                        (ViewGroup) iActivity.findViewById(ContextUtils.getResId(context, "layout_root")));
        final EditText commentText = (EditText) layout.findViewById(ContextUtils.getResId(context, "text"));
        if (oldComment != null) {
            commentText.setText(oldComment);
        }
        image = (ImageView) layout.findViewById(ContextUtils.getResId(context, "image"));
        AlertDialog.Builder builder = new AlertDialog.Builder(iActivity);
        builder.setView(layout);
        builder.setTitle("メッセージ入力");
        builder.setNegativeButton("キャンセル", new ResetRegistBoardImageListener(this));
        builder.setPositiveButton("投稿", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // replaced below so that the dialog stays open while posting
            }
        });
        builder.setNeutralButton("画像", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // replaced below so that the dialog stays open while selecting an image
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(iActivity);
        dialog.show();
        dialog.getButton(-1).setOnClickListener(new RegistBoardResetClickListener(this, commentText, listener, uuid_to,
                connTimeout, soTimeout, dialog));
        // -3 is DialogInterface.BUTTON_NEUTRAL; like the positive button, it can be replaced only
        // after show().
        dialog.getButton(-3).setOnClickListener(new OpenImageSelectClickListener(this, iActivity));
    }

    public void openImageSelectDialog(Activity activity) {
        createImageSelectDialog(activity).show();
    }

    /**
     * The item list depends on iFile: gallery, camera and cancel with no chosen file, and the
     * delete entry inserted before cancel once one is set, so cancel sits at index 2 or 3. The
     * label array is passed to ImageSelectItemListener together with the activity; toArray copies,
     * so clearing the list afterwards leaves items intact.
     */
    public Dialog createImageSelectDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        List<String> list = new ArrayList<String>();
        list.add(GALLERY);
        list.add(CAMERA);
        if (iFile != null) {
            list.add(DELETE);
        }
        list.add(CANCEL);
        final String[] items = list.toArray(new String[0]);
        list.clear();
        builder.setTitle("画像選択");
        builder.setItems(items, new ImageSelectItemListener(this, items, activity));
        return builder.create();
    }

    /*-----------------------------------------------------------------*
     * Respect API
     *-----------------------------------------------------------------*/

    public void respectPointBuy(final Handler listener, String url, Integer connTimeout, Integer soTimeout) {
        String requestUrl = getDomainWeb(true) + RESPECT + "pointBuy.php";
        try {
            WebAPI.post(listener, context, requestUrl, connTimeout, soTimeout,
                    new BasicNameValuePair("url", url));
        } catch (Exception e) {
            error(requestUrl, e);
        }
    }

    public void respectInput(Handler listener, String uuid_to, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RESPECT + "input.php";
        try {
            WebAPI.post(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("owner", uuid_to));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void respectRegist(Handler listener, String uuid_to, String comment, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RESPECT + "regist.php";
        try {
            WebAPI.post(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("owner", uuid_to),
                    new BasicNameValuePair("comment", comment));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void respectPointDetail(Handler listener, String guid, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RESPECT + "pointDetail.php";
        try {
            // A null guid asks for the user's own uuid.
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("owner", (guid == null ? getUUID() : guid)));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * A history_id forces page 1 whatever req_page says. respect_type has to be non-null, because
     * its toString runs while the pairs are built, and a null ends in the logged catch without any
     * request.
     */
    public void respectPointHistoryIndex(Handler listener, String guid, Integer respect_type, Integer req_page, Integer history_id, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RESPECT + "pointHistoryIndex.php";
        try {
            if (history_id != null) {
                req_page = 1;
            }
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("owner", (guid == null ? getUUID() : guid)),
                    new BasicNameValuePair("type", respect_type.toString()),
                    new BasicNameValuePair("page", (req_page == null ? "1" : req_page.toString())),
                    new BasicNameValuePair("history_id", (history_id == null ? null : history_id.toString())));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void respectPointHistoryDetail(Handler listener, Integer history_id, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RESPECT + "pointHistoryDetail.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("history_id", history_id.toString()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * app_id falls back to this app's id; point has to be non-null for the same reason as
     * respect_type above.
     */
    public void respectPointUse(Handler listener, Integer app_id, String uuid, Integer point, String remark, String token_key, String token, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RESPECT + "pointUse.php";
        try {
            WebAPI.post(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("app_id", (app_id == null ? getAppId() : app_id.toString())),
                    new BasicNameValuePair("owner", uuid),
                    new BasicNameValuePair("point", point.toString()),
                    new BasicNameValuePair("remark", remark),
                    new BasicNameValuePair("token_key", token_key),
                    new BasicNameValuePair("token", token));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void respectConfirm(Handler listener, String owner, String comment, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RESPECT + "confirm.php";
        try {
            WebAPI.post(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("owner", owner),
                    new BasicNameValuePair("comment", comment));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * A comment_id forces page 1; respect_type and group_type fall back to 0 and the page to 1,
     * while a null comment_id sends a pair whose value is null.
     */
    public void respectIndex(Handler listener, String guid, String date, Integer req_page, Integer comment_id, Integer respect_type, Integer group_type, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RESPECT + "index.php";
        try {
            if (comment_id != null) {
                req_page = 1;
            }
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("owner", (guid == null ? getUUID() : guid)),
                    new BasicNameValuePair("comment_date", date),
                    new BasicNameValuePair("page", (req_page == null ? "1" : req_page.toString())),
                    new BasicNameValuePair("comment_id", (comment_id == null ? null : comment_id.toString())),
                    new BasicNameValuePair("respect_type", (respect_type == null ? "0" : respect_type.toString())),
                    new BasicNameValuePair("group_type", (group_type == null ? "0" : group_type.toString())));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /*-----------------------------------------------------------------*
     * Payment / Coin API
     *-----------------------------------------------------------------*/

    /**
     * get the payment of the given id.
     */
    public void getPayment(Handler listener, String uuid, Integer connTimeout, Integer soTimeout) {
        // The uuid argument becomes the last path segment; with null nothing is requested and the
        // listener hears nothing.
        final String base_id = "@me";
        if (uuid != null) {
            String url = "/rest/payment/" + base_id + "/@self/@app/" + uuid;
            try {
                RESTfulAPI.get(listener, context.getApplicationContext(), url, connTimeout, soTimeout,
                        RESTfulAPI.getParamsWithDefault(getUUID()));
            } catch (Exception e) {
                error(url, e);
            }
        }
    }

    /**
     * update the status of the given payment.
     */
    public void putPayment(Handler listener, String paymentId, String status, Integer connTimeout, Integer soTimeout) {
        // Sends an empty UTF-8 body with PUT; the new status travels in the path, e.g.
        // /rest/payment/@me/@self/@app/P/S for payment P and status S.
        final String base_id = "@me";
        if (paymentId != null && status != null) {
            String url = "/rest/payment/"  + base_id + "/@self/@app/" + paymentId + "/" + status;
            try {
                StringEntity data = new StringEntity("", "utf-8");
                RESTfulAPI.put(listener, context.getApplicationContext(), url, connTimeout, soTimeout, data,
                        RESTfulAPI.getParamsWithDefault(getUUID()));
            } catch (Exception e) {
                error(url, e);
            }
        }
    }

    public void getMonthlyPayment(Handler listener, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + PAYMENT + "monthly.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout);
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void postPayment(Handler listener, JSONObject payments, Integer connTimeout, Integer soTimeout) {
        if (payments != null && payments.length() > 0) {
            try {
                StringEntity data = new StringEntity(payments.toString(), "utf-8");
                debug(payments.toString(2));
                RESTfulAPI.post(listener, context.getApplicationContext(), "/rest/payment/@me/@self/@app", connTimeout, soTimeout, data,
                        RESTfulAPI.getParamsWithDefault(getUUID()));
            } catch (Exception e) {
                error("/rest/payment/@me/@self/@app", e);
            }
        }
    }

    public void postCoin(Handler listener, JSONObject coin, Integer connTimeout, Integer soTimeout) {
        if (coin != null && coin.length() > 0) {
            try {
                StringEntity data = new StringEntity(coin.toString(), "utf-8");
                debug(data.toString());
                RESTfulAPI.post(listener, context.getApplicationContext(), "/rest/coin/@me/@self/@app/@common", connTimeout, soTimeout, data,
                        RESTfulAPI.getParamsWithDefault(getUUID()));
            } catch (Exception e) {
                error("/rest/coin/@me/@self/@app/@common", e);
            }
        }
    }

    public String getPaymentPageURL() {
        return URL_PAYMENT_START;
    }

    /**
     * start payment page by Browser.<br>
     */
    public int openPaymentPage() {
        // Returns openBrowserActivity's codes: 6 without a connection, 0 once the browser has been
        // started.
        return openBrowserActivity(URL_PAYMENT_START);
    }

    /*-----------------------------------------------------------------*
     * Ranking API
     *-----------------------------------------------------------------*/

    public void getRankingOfOriginalScore(Handler listener, Integer original_score, Integer ranking_id, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RANKING + "unloginIndex.php";
        try {
            // The id check throws inside the try, so a null or non-positive ranking id is only
            // logged and the listener hears nothing.
            if (ranking_id == null || ranking_id <= 0) {
                throw new IllegalArgumentException("ranking_id");
            }
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("app_id", getAppId()),
                    new BasicNameValuePair("ranking_id", ranking_id.toString()),
                    (original_score == null) ? null : new BasicNameValuePair("original_score", original_score.toString()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * Optional parameters pass null instead of a pair when their argument is null; the app id and
     * ranking id are always sent.
     */
    public void getRanking(Handler listener, Integer ranking_id, Integer rest_type, Integer original_score, String uuid, Integer limit, Integer offset, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RANKING + "index.php";
        try {
            if (ranking_id == null || ranking_id <= 0) {
                throw new IllegalArgumentException("ranking_id");
            }
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("app_id", getAppId()),
                    new BasicNameValuePair("ranking_id", ranking_id.toString()),
                    (rest_type == null) ? null : new BasicNameValuePair("type", rest_type.toString()),
                    (original_score == null) ? null : new BasicNameValuePair("original_score", original_score.toString()),
                    (uuid == null) ? null : new BasicNameValuePair("uuid", uuid),
                    (limit == null) ? null : new BasicNameValuePair("limit", limit.toString()),
                    (offset == null) ? null : new BasicNameValuePair("offset", offset.toString()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * Both ints are turned into strings with String.valueOf; the saved uuid and this app's id are
     * always included.
     */
    public void registScore(Handler listener, int rankingId, int score, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + RANKING + "regist.php";
        try {
            WebAPI.post(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("uuid", getUUID()),
                    new BasicNameValuePair("app_id", getAppId()),
                    new BasicNameValuePair("ranking_id", String.valueOf(rankingId)),
                    new BasicNameValuePair("original_score", String.valueOf(score)));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /*-----------------------------------------------------------------*
     * Alert API
     *-----------------------------------------------------------------*/

    public void getAlert(Handler listener, String appId, String flg, String page, Integer connTimeout, Integer soTimeout) {
        // page is already a String, so toString returns it unchanged; a null page becomes 1.
        String url = getDomainWeb(true) + ALERT + "index.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("app_id", appId == null ? getAppId() : appId),
                    new BasicNameValuePair("flg", flg),
                    new BasicNameValuePair("page", page == null ? "1" : page.toString()));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void getAlertDetail(Handler listener, String alertId, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + ALERT + "detail.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("alert_id", alertId));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * Each id becomes an indexed key: [a, b] gives alert_id_list[0] = a and alert_id_list[1] = b
     * in one JSON object. A null list throws inside the try and is only logged.
     */
    public void postAlertReadListRegist(Handler listener, List<String> alertIdList, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + ALERT + "readListRegist.php";
        try {
            JSONObject post = new JSONObject();
            for (int i = 0; i < alertIdList.size(); i++) {
                post.put("alert_id_list[" + i + "]", alertIdList.get(i));
            }
            WebAPI.post(listener, context, url, connTimeout, soTimeout, post);
        } catch (Exception e) {
            error(url, e);
        }
    }

    /*-----------------------------------------------------------------*
     * Gateway API
     *-----------------------------------------------------------------*/

    public void verifyPermissionToUploadPhotoToFacebook(Handler listener, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + GATEWAY + "facebook/photo/permission.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout,
                    new BasicNameValuePair("coordination", "0"));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void verifyCredentialsForFacebook(Handler listener, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + GATEWAY + "facebook/verifyCredentials.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout);
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * A null image falls back to the text-only endpoint; otherwise content (UTF-8, only when
     * status is non-null) and file1 are posted as multipart to the photo endpoint.
     */
    public void postToFacebook(Handler listener, String status, File image, Integer connTimeout, Integer soTimeout) {
        if (image == null) {
            postToFacebook(listener, status, connTimeout, soTimeout);
        } else {
            String url = getDomainWeb(true) + GATEWAY + "facebook/photo/create.php";
            try {
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                if (status != null) {
                    multipartEntity.addPart("content", new StringBody(status, Charset.forName("UTF-8")));
                }
                multipartEntity.addPart("file1", new FileBody(image));
                WebAPI.postMultiPart(listener, context, url, connTimeout, soTimeout, multipartEntity);
            } catch (Exception e) {
                error(url, e);
            }
        }
    }

    /**
     * Same as the File overload, but the stream is wrapped in an InputStreamBody with the file
     * name file1.
     */
    public void postToFacebook(Handler listener, String status, InputStream image, Integer connTimeout, Integer soTimeout) {
        if (image == null) {
            postToFacebook(listener, status, connTimeout, soTimeout);
        } else {
            String url = getDomainWeb(true) + GATEWAY + "facebook/photo/create.php";
            try {
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                if (status != null) {
                    multipartEntity.addPart("content", new StringBody(status, Charset.forName("UTF-8")));
                }
                multipartEntity.addPart("file1", new InputStreamBody(image, "file1"));
                WebAPI.postMultiPart(listener, context, url, connTimeout, soTimeout, multipartEntity);
            } catch (Exception e) {
                error(url, e);
            }
        }
    }

    /**
     * A null status posts no content pair.
     */
    public void postToFacebook(Handler listener, String status, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + GATEWAY + "facebook/create.php";
        try {
            WebAPI.post(listener, context, url, connTimeout, soTimeout,
                    (status == null) ? null : new BasicNameValuePair("content", status));
        } catch (Exception e) {
            error(url, e);
        }
    }

    public void verifyCredentialsForTwitter(Handler listener, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + GATEWAY + "twitter/verifyCredentials.php";
        try {
            WebAPI.get(listener, context, url, connTimeout, soTimeout);
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * Mirrors the facebook overloads on the twitter gateway paths: a null file falls back to the
     * text endpoint, and otherwise content and file1 go as multipart.
     */
    public void postToTwitter(Handler listener, String statusMessage, File attachFile, Integer connTimeout, Integer soTimeout) {
        if (attachFile == null) {
            postToTwitter(listener, statusMessage, connTimeout, soTimeout);
        } else {
            String url = getDomainWeb(true) + GATEWAY + "twitter/photo/regist.php";
            try {
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                if (statusMessage != null) {
                    multipartEntity.addPart("content", new StringBody(statusMessage, Charset.forName("UTF-8")));
                }
                multipartEntity.addPart("file1", new FileBody(attachFile));
                WebAPI.postMultiPart(listener, context, url, connTimeout, soTimeout, multipartEntity);
            } catch (Exception e) {
                error(url, e);
            }
        }
    }

    /**
     * Stream variant of the overload above, with the same file1 name as the facebook stream
     * upload.
     */
    public void postToTwitter(Handler listener, String statusMessage, InputStream attachFile, Integer connTimeout, Integer soTimeout) {
        if (attachFile == null) {
            postToTwitter(listener, statusMessage, connTimeout, soTimeout);
        } else {
            String url = getDomainWeb(true) + GATEWAY + "twitter/photo/regist.php";
            try {
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                if (statusMessage != null) {
                    multipartEntity.addPart("content", new StringBody(statusMessage, Charset.forName("UTF-8")));
                }
                multipartEntity.addPart("file1", new InputStreamBody(attachFile, "file1"));
                WebAPI.postMultiPart(listener, context, url, connTimeout, soTimeout, multipartEntity);
            } catch (Exception e) {
                error(url, e);
            }
        }
    }

    /**
     * Text-only twitter post; a null status passes null in place of the content pair.
     */
    public void postToTwitter(Handler listener, String status, Integer connTimeout, Integer soTimeout) {
        String url = getDomainWeb(true) + GATEWAY + "twitter/regist.php";
        try {
            WebAPI.post(listener, context, url, connTimeout, soTimeout,
                    (status == null) ? null : new BasicNameValuePair("content", status));
        } catch (Exception e) {
            error(url, e);
        }
    }

    /*-----------------------------------------------------------------*
     * Storage API
     *-----------------------------------------------------------------*/

    protected void registScreenShot(Handler listener, String readScope, Integer connTimeout, Integer soTimeout) {
        // Uploads the file at a fixed path under external storage as part file1, with read_scope 5
        // when none is given.
        String url = getDomainWeb(true) + STORAGE + "regist.php";
        try {
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntity.addPart("file1", new FileBody(new File(Environment.getExternalStorageDirectory() + "/download/hoge.png")));
            multipartEntity.addPart("read_scope", new StringBody(readScope == null ? "5" : readScope));
            debug("url: " + url);
            WebAPI.postMultiPart(listener, context, url, connTimeout, soTimeout, multipartEntity);
        } catch (Exception e) {
            error(url, e);
        }
    }

    /**
     * Builds external storage/Android/data/package/cache/ and then appDir_ss.png, creating the
     * directory first. The result of mkdirs is not checked, so a directory that cannot be created
     * still yields a path; null comes back only when building the File throws.
     */
    public String getScreenShotFilePath() {
        String path = null;
        File dir;
        try {
            dir = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/" + context.getApplicationInfo().packageName + "/cache/");
        } catch (Exception e) {
            error(e);
            dir = null;
        }
        if (dir == null) {
            debug("外部ストレージが利用できないため、スクリーンショットの撮影ができません.");
        } else {
            dir.mkdirs();
            path = dir.getAbsolutePath() + "/" + getAppDir() + "_ss.png";
        }
        return path;
    }

    /**
     * Each overload passes path, source and scale to ImageUtils.capture; the overloads without a
     * path use getScreenShotFilePath, so capture receives null whenever that method returns null.
     */
    public File takeScreenShot(View view, float scale) {
        return ImageUtils.capture(getScreenShotFilePath(), view, scale);
    }

    public File takeScreenShot(String path, View view, float scale) {
        return ImageUtils.capture(path, view, scale);
    }

    public File takeScreenShot(String path, GL10 gl, float scale) {
        return ImageUtils.capture(path, gl, scale);
    }

    public File takeScreenShot(GL10 gl, float scale) {
        return ImageUtils.capture(getScreenShotFilePath(), gl, scale);
    }

    /*-----------------------------------------------------------------*
     * Proxy API
     *-----------------------------------------------------------------*/

    public static String getProxyRequestURL(String url) {
        return getProxyRequestURL(url, null);
    }

    /**
     * The target url is appended as given, without encoding: url U and query q=1 give web
     * domain/opensocial/app id/?cr=0&url=U&q=1, and a null url returns null.
     */
    public static String getProxyRequestURL(String url, String query) {
        return url == null ? null
                : getDomainWeb(true, false) + "/opensocial/" + getAppId() + "/?cr=0&url=" + url + (query == null ? "" : "&" + query);
    }

    /**
     * status true returns content. Otherwise an unauthorized status_code or kind authorization
     * throws NOSESSION, kind maintenance throws MAINTENANCE, and anything else throws ERROR with
     * the message. A missing status, status_code, kind or message makes the getter throw
     * JSONException, so a bare status false with no other keys ends as STATUS_NOJSON.
     */
    private String proxyResponse(String response) {
        try {
            JSONObject result = new JSONObject(response);
            if (result.getBoolean("status")) {
                return result.getString("content");
            }
            int statusCode = result.getInt("status_code");
            String kind = result.getString("kind");
            if (statusCode == Kiwi.STATUS_UNAUTHORIZED || "authorization".equalsIgnoreCase(kind)) {
                throw new KiwiException(Kiwi.STATUS_NOSESSION);
            }
            if ("maintenance".equalsIgnoreCase(kind)) {
                throw new KiwiException(Kiwi.STATUS_MAINTENANCE);
            }
            String message = result.getString("message");
            if (message == null) {
                message = "status false but no message.";
            }
            debug(message);
            throw new KiwiException(Kiwi.STATUS_ERROR, message);
        } catch (JSONException ex) {
            throw new KiwiException(Kiwi.STATUS_NOJSON, ex);
        }
    }

    /**
     * Blocking; KiwiException has to be unchecked, since it leaves this method without a throws
     * clause. The three specific IOException subclasses are caught before IOException, so refused
     * connections and timeouts keep their own codes.
     */
    public String proxyRequest(String url, HttpEntity entity, Integer connTimeout, Integer soTimeout) {
        String requestUrl = ConnectionUtils.makeURL(getDomainWeb(true, false) + "/opensocial/" + getAppId() + "/", true,
                new BasicNameValuePair("url", url)).toString();
        String response;
        try {
            response = ConnectionUtils.post(context, requestUrl, connTimeout, soTimeout, entity);
        } catch (ConnectException ex) {
            throw new KiwiException(Kiwi.STATUS_NOCONNECTION, ex);
        } catch (ConnectTimeoutException ex) {
            throw new KiwiException(Kiwi.STATUS_TIMEOUT, ex);
        } catch (SocketTimeoutException ex) {
            throw new KiwiException(Kiwi.STATUS_TIMEOUT, ex);
        } catch (IOException ex) {
            throw new KiwiException(Kiwi.STATUS_ERROR, ex);
        }
        // A null body skips both checks and ends as STATUS_ERROR below; an HTML page becomes
        // STATUS_NOJSON before any JSON is parsed.
        if (response != null) {
            if (!checkResult(response)) {
                throw new KiwiException(Kiwi.STATUS_NOJSON, "not json");
            }
            response = proxyResponse(response);
        }
        if (response == null) {
            throw new KiwiException(Kiwi.STATUS_ERROR, "null response");
        }
        return response;
    }

    /**
     * GET twin of the method above: the target url goes as a query pair instead of through
     * makeURL, and failures map to the same KiwiException codes.
     */
    public String proxyRequest(String url, Integer connTimeout, Integer soTimeout) {
        String requestUrl = getDomainWeb(true, false) + "/opensocial/" + getAppId() + "/";
        String response;
        try {
            response = ConnectionUtils.get(context, requestUrl, connTimeout, soTimeout, new BasicNameValuePair("url", url));
        } catch (ConnectException ex) {
            throw new KiwiException(Kiwi.STATUS_NOCONNECTION, ex);
        } catch (ConnectTimeoutException ex) {
            throw new KiwiException(Kiwi.STATUS_TIMEOUT, ex);
        } catch (SocketTimeoutException ex) {
            throw new KiwiException(Kiwi.STATUS_TIMEOUT, ex);
        } catch (IOException ex) {
            throw new KiwiException(Kiwi.STATUS_ERROR, ex);
        }
        if (response != null) {
            if (!checkResult(response)) {
                throw new KiwiException(Kiwi.STATUS_NOJSON, "not json");
            }
            response = proxyResponse(response);
        }
        if (response == null) {
            throw new KiwiException(Kiwi.STATUS_ERROR, "null response");
        }
        return response;
    }

    /**
     * The asynchronous forms hand the raw reply to the listener; proxyResponse is not applied, so
     * the listener has to read status and content itself.
     */
    public void proxyRequest(Handler listener, String url, HttpEntity entity, Integer connTimeout, Integer soTimeout) {
        String requestUrl = getDomainWeb(true, false) + "/opensocial/" + getAppId() + "/";
        try {
            WebAPI.post(listener, context, requestUrl, connTimeout, soTimeout, entity, new BasicNameValuePair("url", url));
        } catch (Exception ex) {
            error(requestUrl, ex);
        }
    }

    public void proxyRequest(Handler listener, String url, Integer connTimeout, Integer soTimeout) {
        String requestUrl = getDomainWeb(true, false) + "/opensocial/" + getAppId() + "/";
        try {
            WebAPI.get(listener, context, requestUrl, connTimeout, soTimeout, new BasicNameValuePair("url", url));
        } catch (Exception ex) {
            error(requestUrl, ex);
        }
    }

    /*-----------------------------------------------------------------*
     * Billing
     *-----------------------------------------------------------------*/

    public void openKiwiAppForBilling(Activity activity, Bundle app_data) {
        // Starts the billing Activity of a separate package by explicit class name, passing this
        // app's id as an int and the caller's bundle. getAppId has to parse as an int, since only
        // ActivityNotFoundException is handled; when that package is missing, a dialog with the
        // string resource billing_kiwiapp_not_installed appears instead.
        try {
            Intent intent = new Intent();
            intent.setClassName("jp.draviria.android.kiwiapp", "jp.draviria.android.kiwiapp.BillingActivity");
            intent.putExtra(KIWIAPP_INTENT_APP_ID, Integer.parseInt(getAppId()));
            intent.putExtra(KIWIAPP_INTENT_APP_DATA, app_data);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage(
                    context.getString(ContextUtils.getResString(context, "billing_kiwiapp_not_installed"))).setCancelable(false)
                    .setPositiveButton("インストール",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.create().show();
        }
    }

    /*-----------------------------------------------------------------*
     * Login status
     *-----------------------------------------------------------------*/

    /**
     * ログイン状況を取得.
     * @param listener set it into {@link Handler}.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    public void isLogin(final Handler listener, Integer connTimeout, Integer soTimeout) {
        // Both branches query URL_LOGIN_CHECK_SSL and end in handleMessageLogin; without the
        // forced auth domain, the result passes through one extra handler that forwards a copy to
        // listener on the same Looper.
        if (isForcingAuthDomainForSSL()) {
            Kiwi.debug("isForcingAuthDomainForSSL");
            this.isLogin(listener, URL_LOGIN_CHECK_SSL, connTimeout, soTimeout);
        } else {
            this.isLogin(new Handler(listener.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    send(listener, msg);
                }
            }, URL_LOGIN_CHECK_SSL, connTimeout, soTimeout);
        }
    }

    /**
     * Check the login status at the given url.
     * @param listener set it into {@link Handler}.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    private void isLogin(final Handler listener, String url, Integer connTimeout, Integer soTimeout) {
        // A failure while starting the request sends LOGIN_NG at once, before logging, so the
        // listener does not wait for a reply that will never be delivered.
        try {
            WebAPI.get(new Handler(listener.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handleMessageLogin(listener, msg);
                }
            }, context, url, connTimeout, soTimeout);
        } catch (Exception e) {
            send(listener, Kiwi.BROWSER_RESULT_LOGIN_NG);
            error(e.toString(), e);
        }
    }

    /**
     * Check the login status with the SSL url.
     * @param connTimeout set custom http connection timeout (ms).<br>
     * set null if use default settings.
     * @param soTimeout set custom http socket timeout (ms).<br>
     * set null if use default settings.
     */
    final void isLogin2(Handler listener, Integer connTimeout, Integer soTimeout) {
        // Package-private shortcut that skips the forwarding handler of the public isLogin.
        this.isLogin(listener, URL_LOGIN_CHECK_SSL, connTimeout, soTimeout);
    }

    /**
     * Builds the login form in code. The address entered is kept in static oldAccount to prefill
     * the next dialog, while the password is read once and not stored. The login result goes to a
     * bare Handler on the main Looper with no handleMessage override, so only the side effects of
     * handleMessageLogin remain: saved profile, cookies and token.
     */
    public void openLoginDialog(final Activity activity, final Integer connTimeout, final Integer soTimeout) {
        // The lock on this instance covers only building and showing the dialog; the login itself
        // runs later from the button callback, outside the lock.
        synchronized (this) {
            TextView accountLabel = new TextView(activity);
            accountLabel.setText("メールアドレス:");
            TextView passwordLabel = new TextView(activity);
            passwordLabel.setText("パスワード:");
            final EditText accountText = new EditText(activity);
            if (oldAccount != null) {
                accountText.setText(oldAccount);
            }
            accountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            final EditText passwordText = new EditText(activity);
            passwordText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(accountLabel);
            layout.addView(accountText);
            layout.addView(passwordLabel);
            layout.addView(passwordText);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("kiwiログイン");
            builder.setCancelable(false);
            builder.setView(layout);
            builder.setPositiveButton("ログイン", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    oldAccount = accountText.getText().toString();
                    auth(new Handler(activity.getMainLooper()), oldAccount, passwordText.getText().toString(),
                            connTimeout, soTimeout);
                }
            });
            builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    /*-----------------------------------------------------------------*
     * Intent / Browser
     *-----------------------------------------------------------------*/

    public Bundle checkIntent(Intent intent) {
        // With no WebView and no Activity, pages are opened through openBrowserActivity.
        return checkIntent(intent, (WebView) null);
    }

    public Bundle checkIntent(Intent intent, Activity activity, int requestCode) {
        return checkIntent(intent, null, activity, requestCode);
    }

    public Bundle checkIntent(Intent intent, WebView webView) {
        // Integer.MIN_VALUE only fills the requestCode slot; it is not used while activity is
        // null.
        return checkIntent(intent, webView, null, Integer.MIN_VALUE);
    }

    /**
     * Handles kiwi-scheme intents. Host billing opens the data URL as it is; a /webview/ or
     * /request/ path carries an encoded URL that is opened or requested only when it is http or
     * https on a platform host; /kiwiapp returns the app data bundle when the app id extra equals
     * this app's id. That bundle is the only result, and every other case returns null.
     */
    private Bundle checkIntent(Intent intent, WebView webView, Activity activity, int requestCode) {
        Bundle appData = null;
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                // startsWith accepts any scheme beginning with kiwi, not only the exact word.
                if (scheme != null && scheme.startsWith("kiwi")) {
                    // A billing host opens the whole data Uri, scheme included, in the browser
                    // Activity or in the given WebView.
                    if ("billing".equals(data.getHost())) {
                        if (webView == null) {
                            if (activity == null) {
                                openBrowserActivity(data.toString());
                            } else {
                                openBrowserActivityForResult(activity, data.toString(), requestCode);
                            }
                        } else {
                            webView.loadUrl(data.toString());
                            webView.postInvalidate();
                        }
                    } else {
                        String path = data.getPath();
                        if (path != null) {
                            if (path.startsWith("/webview/")) {
                                try {
                                    // Both prefixes are nine characters long, so substring(9)
                                    // leaves just the encoded URL, which URLDecoder turns back
                                    // into plain form, %2F into a slash and %3A into a colon.
                                    String url = URLDecoder.decode(path.substring(9), "utf-8");
                                    // Decoded URLs that fail isPlatformHostUrl are ignored without
                                    // any log entry.
                                    if (isPlatformHostUrl(url)) {
                                        if (webView == null) {
                                            if (activity == null) {
                                                openBrowserActivity(url);
                                            } else {
                                                openBrowserActivityForResult(activity, url, requestCode);
                                            }
                                        } else {
                                            webView.loadUrl(url);
                                        }
                                    }
                                } catch (Exception e) {
                                    error(e);
                                }
                            } else if (path.startsWith("/request/")) {
                                try {
                                    String url = URLDecoder.decode(path.substring(9), "utf-8");
                                    if (isPlatformHostUrl(url)) {
                                        // The request is sent with a null listener, so no reply
                                        // comes back to this class.
                                        WebAPI.get(null, context, url);
                                    }
                                } catch (Exception e) {
                                    error(e);
                                }
                            } else if (path.startsWith("/kiwiapp")) {
                                int appId = intent.getIntExtra(KIWIAPP_INTENT_APP_ID, -1);
                                // -1 is the default for a missing extra and fails appId > 0;
                                // parseInt of getAppId has to succeed here as well.
                                if (appId > 0 && appId == Integer.parseInt(getAppId())) {
                                    appData = intent.getBundleExtra(KIWIAPP_INTENT_APP_DATA);
                                    if (appData == null) {
                                        error("app_data is null.");
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Without data, EXTRA_TEXT goes only through checkResult, which writes it to the
                // debug log when it contains an HTML tag.
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (text != null && webView == null) {
                    checkResult(text);
                }
            }
        }
        return appData;
    }

    /**
     * @return true if the url is an http(s) url whose host belongs to one of the platform domains
     */
    private static boolean isPlatformHostUrl(String url) {
        // Accepts only http or https URLs whose lower-cased host equals a platform host or ends
        // with a dot followed by it: for platform host h, sub.h matches while xh does not.
        // Locale.US keeps the lower-casing free of locale rules such as the Turkish dotless i.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String domain : new String[] { Uri.parse(DOMAIN).getHost(), Uri.parse(DOMAINSSLAPI).getHost(), Uri.parse(DOMAINSSLAUTH).getHost() }) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return false if the url contains one of the given strings
     */
    public static boolean checkWebviewOrBrowser(String url, String[] patterns) {
        // Plain substring search that stops at the first hit; an empty pattern array yields true,
        // and a null url or pattern throws NullPointerException.
        boolean b = false;
        for (int i = 0; i < patterns.length; i++) {
            if (url.toString().indexOf(patterns[i]) != -1) {
                return b;
            }
        }
        b = true;
        return b;
    }

    /**
     * @return true if the url contains one of the given strings
     */
    public static boolean isRequiredDefaultUserAgent(String url, String[] patterns) {
        // Same scan with the opposite meaning: true on the first hit, false for an empty pattern
        // array.
        boolean b = false;
        for (int i = 0; i < patterns.length; i++) {
            if (url.toString().indexOf(patterns[i]) != -1) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static String getJoinURL() {
        return URL_JOIN;
    }

    @Deprecated
    public static String getLoginURL() {
        return URL_TRIAL;
    }

    public static String getMyPageURL() {
        return URL_HOME;
    }

    public String getStartPageURL() {
        return getTrialURL();
    }

    /**
     * URL_TRIAL_NORT has no query yet, so app_id opens it with a question mark; rturl is encoded
     * and added only when non-null and non-empty. The udid is created on first use by getUdid.
     */
    public String getStartPageURL(String rturl) {
        String rturlParam = rturl != null && !rturl.equals("") ? "&rturl=" + URLEncoder.encode(rturl) : "";
        return URL_TRIAL_NORT + "?app_id=" + getAppId() + "&udid=" + getUdid() + rturlParam;
    }

    @Deprecated
    public String getTrialURL() {
        // URL_TRIAL already contains ?rturl=, so the further values are joined with an ampersand.
        return URL_TRIAL + "&app_id=" + getAppId() + "&udid=" + getUdid();
    }

    /**
     * Runs at most once until the preferences are cleared: bootNotified is written only after
     * startActivity succeeded, and its mere presence, whatever its value, skips everything with
     * result 0. Results are 6 without a connection, 3 when no Activity handles the view intent,
     * otherwise 0.
     */
    public int openBootNotifyPage() {
        int result = 0;
        if (!sharedPreferences.contains("bootNotified")) {
            if (!isConnected()) {
                result = 6;
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_BOOT_NOTIFY));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_ACTIVITY_NEW_TASK is required because context is the application
                    // context, not an Activity.
                    context.startActivity(intent);
                    putSharedPrefs("bootNotified", "1");
                } catch (ActivityNotFoundException e) {
                    debug(null, e);
                    result = 3;
                }
            }
        }
        return result;
    }

    /**
     * Same once-only flow, started from the caller's Activity for a result, and also showing
     * openActivityNotFoundDialog when nothing handles the intent.
     */
    public int openBootNotifyPageForResult(Activity activity, int requestCode) {
        int result = 0;
        if (!sharedPreferences.contains("bootNotified")) {
            if (!isConnected()) {
                result = 6;
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_BOOT_NOTIFY));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(intent, requestCode);
                    putSharedPrefs("bootNotified", "1");
                } catch (ActivityNotFoundException e) {
                    debug(null, e);
                    openActivityNotFoundDialog(activity);
                    result = 3;
                }
            }
        }
        return result;
    }

    /**
     * Opens BrowserActivity with the URL as intent data from the application context, hence the
     * NEW_TASK flag; the result is 6 without a connection and 0 otherwise.
     */
    public int openBrowserActivity(String url) {
        int result;
        if (!isConnected()) {
            result = 6;
        } else {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = 0;
        }
        return result;
    }

    /**
     * The caller's Activity starts the browser, so no NEW_TASK flag is set, and the result returns
     * to that Activity under requestCode.
     */
    public int openBrowserActivityForResult(Activity activity, String url, int requestCode) {
        int result;
        if (!isConnected()) {
            result = 6;
        } else {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivityForResult(intent, requestCode);
            result = 0;
        }
        return result;
    }

    public int openExternalInvitePage() {
        return openBrowserActivity(URL_INVITE_EXTERNAL);
    }

    public int openExternalInvitePageForResult(Activity activity, int requestCode) {
        return openBrowserActivityForResult(activity, URL_INVITE_EXTERNAL, requestCode);
    }

    public int openInternalInvitePage() {
        return openBrowserActivity(URL_INVITE_INTERNAL);
    }

    public int openJoinPage() {
        return openBrowserActivity(URL_JOIN);
    }

    public int openJoinPageForResult(Activity activity, int requestCode) {
        return openBrowserActivityForResult(activity, URL_JOIN, requestCode);
    }

    @Deprecated
    public int openLoginPage() {
        return openBrowserActivity(getLoginURL());
    }

    @Deprecated
    public int openLoginPageForResult(Activity activity, int requestCode) {
        return openBrowserActivityForResult(activity, getLoginURL(), requestCode);
    }

    public int openMyPage() {
        return openBrowserActivity(URL_HOME);
    }

    public int openMyPageForResult(Activity activity, int requestCode) {
        return openBrowserActivityForResult(activity, URL_HOME, requestCode);
    }

    public int openStartPage() {
        return openTrialPage();
    }

    public int openStartPageForResult(Activity activity, int requestCode) {
        return openTrialPageForResult(activity, requestCode);
    }

    public int openStartPageForResult(Activity activity, int requestCode, Handler listener) {
        return openStartPageForResult(activity, requestCode, null, listener);
    }

    /**
     * A null rturl uses the trial URL with its built-in login-check return; otherwise
     * getStartPageURL builds the URL. A non-null listener is wrapped in a Messenger, which is
     * Parcelable and so can be put into the intent as the extra webview.handler.
     */
    public int openStartPageForResult(Activity activity, int requestCode, String rturl, Handler listener) {
        int result;
        if (!isConnected()) {
            result = 6;
        } else {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(rturl == null ? getTrialURL() : getStartPageURL(rturl)));
            if (listener != null) {
                intent.putExtra("webview.handler", new Messenger(listener));
            }
            activity.startActivityForResult(intent, requestCode);
            result = 0;
        }
        return result;
    }

    @Deprecated
    public int openTrialPage() {
        return openBrowserActivity(getTrialURL());
    }

    @Deprecated
    public int openTrialPageForResult(Activity activity, int requestCode) {
        return openBrowserActivityForResult(activity, getTrialURL(), requestCode);
    }

    /**
     * Title and message come from string resources looked up by name through ContextUtils; the
     * single OK button only dismisses the dialog.
     */
    public static void openActivityNotFoundDialog(Activity activity) {
        TextView message = new TextView(activity);
        message.setText(ContextUtils.getResString(activity, "activity_not_found_message"));
        message.setTextSize(18.0F);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ContextUtils.getResString(activity, "activity_not_found_title"));
        builder.setView(layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private AlertDialog createDialog(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setCancelable(false).setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * The WebView is created on the application context and given listener through setHandler.
     */
    public KiwiWebView getWebView(Handler listener) {
        KiwiWebView webView = new KiwiWebView(context);
        webView.setHandler(listener);
        return webView;
    }

    public View getNavBar(KiwiWebView webView) {
        return getNavBar(context, webView, true, true, true);
    }

    /**
     * Inflates the navbar layout by resource name and wires four buttons through touch listeners
     * that act on ACTION_UP and return false, so normal touch handling such as the pressed state
     * continues. Back and forward act only when the WebView can move that way, and hidden buttons
     * keep their listeners. Close finishes the context only when it is an Activity, which the
     * application context used by the one-argument overload is not.
     */
    public static View getNavBar(final Context context, final KiwiWebView webView, boolean showBack, boolean showForward, boolean showRefresh) {
        View navBar = View.inflate(context, ContextUtils.getResLayout(context, "navbar"), null);
        navBar.setBackgroundColor(-16777216);
        View backButton = navBar.findViewById(ContextUtils.getResId(context, "navbar_back"));
        View forwardButton = navBar.findViewById(ContextUtils.getResId(context, "navbar_forward"));
        View refreshButton = navBar.findViewById(ContextUtils.getResId(context, "navbar_refresh"));
        View closeButton = navBar.findViewById(ContextUtils.getResId(context, "navbar_close"));
        backButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && webView.canGoBack()) {
                    webView.goBack();
                }
                return false;
            }
        });
        if (!showBack) {
            backButton.setVisibility(View.GONE);
        }
        forwardButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && webView.canGoForward()) {
                    webView.goForward();
                }
                return false;
            }
        });
        if (!showForward) {
            forwardButton.setVisibility(View.GONE);
        }
        refreshButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    webView.reload();
                }
                return false;
            }
        });
        if (!showRefresh) {
            refreshButton.setVisibility(View.GONE);
        }
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && context instanceof Activity) {
                    ((Activity) context).finish();
                }
                return false;
            }
        });
        return navBar;
    }

    /*-----------------------------------------------------------------*
     * Utilities
     *-----------------------------------------------------------------*/

    private static void send(Handler listener, int what) {
        // Sends a new Message with only what set, so obj stays null; a null listener is ignored,
        // as in the other send overloads.
        if (listener != null) {
            listener.sendMessage(Message.obtain(listener, what));
        }
    }

    private static void send(Handler listener, Message msg) {
        if (listener != null) {
            // A copy is sent because the incoming message is recycled by its Looper once
            // handleMessage returns; obtain(msg) keeps what, arg1, arg2 and obj.
            listener.sendMessage(Message.obtain(msg));
        }
    }

    static void send(Handler listener, Message msg, int what) {
        if (listener != null) {
            // Keeps obj, the reply body, while replacing what with the result code, so listeners
            // receive both the code and the reply text.
            listener.sendMessage(Message.obtain(listener, what, msg.obj));
        }
    }

    /**
     * @return 0: success, 2: authorization error, 3: other error, 4: not json,
     *         5: maintenance, 7: parameter error
     */
    protected int checkJSONResponse(String response) {
        // Checks in a fixed order: status true wins; otherwise an error key decides, and only
        // parameter_error changes the result; only without an error key are status_code and kind
        // examined, and both must be present. Example: status false with kind maintenance but no
        // status_code stays STATUS_ERROR. A null response also gives STATUS_ERROR, and text that
        // is not JSON gives STATUS_NOJSON.
        int status = Kiwi.STATUS_ERROR;
        if (response != null) {
            try {
                JSONObject result = new JSONObject(response);
                if (result.has("status") && result.getBoolean("status")) {
                    status = Kiwi.STATUS_SUCCESS;
                } else if (result.has("error")) {
                    if ("parameter_error".equals(result.getString("error"))) {
                        status = Kiwi.STATUS_PARAMETER_ERROR;
                    }
                } else if (result.has("status_code") && result.has("kind")) {
                    int statusCode = result.getInt("status_code");
                    String kind = result.getString("kind");
                    if (statusCode != Kiwi.STATUS_UNAUTHORIZED && !"authorization".equalsIgnoreCase(kind)) {
                        if ("maintenance".equalsIgnoreCase(kind)) {
                            status = Kiwi.STATUS_MAINTENANCE;
                        }
                    } else {
                        status = Kiwi.STATUS_NOSESSION;
                    }
                }
            } catch (JSONException e) {
                status = Kiwi.STATUS_NOJSON;
                Kiwi.error(e);
            }
        }
        return status;
    }

    /**
     * A null obj counts as failure here instead of reaching the String overload, which would throw
     * on null.
     */
    protected boolean checkResult(Message msg) {
        boolean checkResult;
        if (msg.obj != null) {
            checkResult = checkResult((String) msg.obj);
        } else {
            debug("msg.obj is null.");
            checkResult = false;
        }
        return checkResult;
    }

    /**
     * @return false if the response is an html page
     */
    protected boolean checkResult(String response) {
        // Treats a body containing <html or <HTML as a server page rather than API data; only
        // these two spellings are matched. A null String throws NullPointerException.
        boolean b = false;
        if (response.indexOf("<html") != -1) {
            debug(response);
        } else if (response.indexOf("<HTML") != -1) {
            debug(response);
        } else {
            b = true;
        }
        return b;
    }

    boolean isConnected() {
        return ConnectionUtils.checkConnected(context);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the installed package's ApplicationInfo; a failed package lookup
     * counts as not debuggable.
     */
    public boolean isDebuggable() {
        boolean b = false;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return b;
        }
        // FLAG_DEBUGGABLE
        if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
            b = true;
        }
        return b;
    }

    /**
     * Clears two separate cookie stores: the WebView's CookieManager, synced to storage right
     * away, and the store ConnectionUtils keeps for its own requests. A KiwiBase has to have been
     * constructed first, since CookieSyncManager.getInstance throws before createInstance.
     */
    public static void removeAllCookie() {
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        ConnectionUtils.clearCookie();
    }

    /**
     * Both cookie-store methods delegate to ConnectionUtils; handleMessageLogin calls
     * saveCookieStore after each successful login.
     */
    public void restoreCookieStore() {
        ConnectionUtils.restoreCookieStore(context);
    }

    public void saveCookieStore() {
        ConnectionUtils.saveCookieStore(context);
    }

    public void reportDAU() {
        new DauThread(this).start();
    }

    /*-----------------------------------------------------------------*
     * Push Notification
     *-----------------------------------------------------------------*/

    public void initializeNotification(int icon, Intent intent) {
        KiwiNotificationService.sharedInstance().initialize(context, icon, intent);
    }

    public void registDevice(Handler listener) {
        KiwiNotificationService.sharedInstance().registDevice(listener);
    }

    public void unregistDevice() {
        // Unregisters through GCMRegistrar directly, while registration goes through
        // KiwiNotificationService.
        GCMRegistrar.unregister(context);
    }

    /*-----------------------------------------------------------------*
     * Log
     *-----------------------------------------------------------------*/

    /**
     * Logs a message that its handler does not expect and passes it on unchanged.
     */
    static void assertUnreachable(Handler h, Message msg) {
        // Logs the unexpected what and forwards the message with that same what and its obj, so
        // the receiver still gets it.
        error("unexpected message what=" + msg.what);
        send(h, msg, msg.what);
    }

    public static void debug(String message) {
        // Silent unless DEBUG is set; a null message is logged as the text null.
        if (DEBUG) {
            Log.d(logLabel(), message == null ? "null" : message);
        }
    }

    public static void debug(String message, Throwable tr) {
        // Logs regardless of DEBUG, unlike debug(String); a null message becomes an empty string.
        if (tr == null) {
            Log.d(logLabel(), message == null ? "" : message);
        } else {
            Log.d(logLabel(), message == null ? "" : message, tr);
        }
    }

    public static void error(Throwable tr) {
        // The one- and two-argument forms pass 5 as the stack index used for the log label.
        error(null, tr, 5);
    }

    public static void error(String message) {
        error(message, null, 5);
    }

    public static void error(String message, Throwable tr) {
        error(message, tr, 5);
    }

    /**
     * Always logs at error level. A caller invoking this overload directly sits one frame closer
     * to logLabel than one going through the shorter overloads, so the index it passes has to
     * allow for that.
     */
    public static void error(String message, Throwable tr, int index_of_log_label) {
        if (tr == null) {
            Log.e(logLabel(index_of_log_label), message == null ? "" : message);
        } else {
            Log.e(logLabel(index_of_log_label), message == null ? "" : message, tr);
        }
    }

    public static String logLabel() {
        // Uses depth 6; the label names whichever frame sits at that index of the current thread's
        // stack.
        return logLabel(6);
    }

    /**
     * @param index stack depth of the method to name in the label
     * @return "ClassName.methodName"
     */
    public static String logLabel(int index) {
        // getStackTrace lists frames from the innermost call outward, so index counts frames from
        // the top, and an index past the end of the stack throws ArrayIndexOutOfBoundsException.
        // The class name is cut after its last dot: jp.draviria.android.sdk.KiwiBase with method
        // auth gives KiwiBase.auth, and with no dot lastIndexOf returns -1 and the whole name is
        // kept.
        StackTraceElement element = Thread.currentThread().getStackTrace()[index];
        String className = element.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        return className + "." + element.getMethodName();
    }
}
