/*
 * Keeps the SDK's state in static fields. init fixes context, app key and environment, and later
 * setters record the user id, the initialized flag, the UDID-change flag and the per-module
 * session and login sets. The UDID itself goes to a private SharedPreferences file. Methods that
 * reach preferences or the device id need init to have run first.
 */
package jp.valdelix.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * The SDK's state, set by initializeSdk: context, environment, app key, the device's UDID, the
 * user, and which modules have a session. The UDID and user id are kept in preferences.
 */
public final class AppConfig {
    static final String SDK_VERSION = "1.0";
    private static final String PREFS = "valdelix";
    private static final String KEY_UDID = "udid";

    private static Context context;
    /**
     * Stays RELEASE until init receives a non-null environment; a null env keeps the current
     * value.
     */
    private static Environment environment = Environment.RELEASE;
    private static String appKey;
    private static String userId;
    private static String categoryId;
    private static boolean initialized;
    private static boolean udidChanged;
    private static final Set<SdkType> sessions = EnumSet.noneOf(SdkType.class);
    private static final Set<SdkType> loggedIn = EnumSet.noneOf(SdkType.class);

    private AppConfig() {
    }

    static void init(Context appContext, String key, Environment env) {
        // Stores the application context rather than the one passed in, so an Activity given here
        // is not kept alive by the static field.
        context = appContext.getApplicationContext();
        appKey = key;
        if (env != null) environment = env;
    }

    public static Context getContext() {
        return context;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    public static boolean isDebug() {
        return environment == Environment.DEVELOP;
    }

    public static int getConnectionTimeout() {
        return 10000;
    }

    public static int getSocketTimeout() {
        return 30000;
    }

    public static String getAppId() {
        return appKey;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getCategoryId() {
        return categoryId;
    }

    /** Sent with every request: the app, the platform and the SDK version. */
    public static List<BasicNameValuePair> getCommonParams() {
        // Builds a new list on each call, so getInstallParams can append model without changing
        // the list other callers get.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("app_key", appKey));
        params.add(new BasicNameValuePair("os", "android"));
        params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("sdk_version", SDK_VERSION));
        return params;
    }

    /** Sent with an install report: the common parameters and the device's model. */
    public static List<BasicNameValuePair> getInstallParams() {
        List<BasicNameValuePair> params = getCommonParams();
        params.add(new BasicNameValuePair("model", Build.MODEL));
        return params;
    }

    public static String getDeviceKey() {
        // Reads ANDROID_ID through the stored context; before init the context is null and this
        // throws NullPointerException.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** The preference key under which the user id is stored. */
    public static String getUserIdKey() {
        return "userid";
    }

    public static boolean isSessionStarted(SdkType type) {
        return sessions.contains(type);
    }

    public static void setSessionStarted(SdkType type, boolean started) {
        // These are sets, not counters: starting a module twice records it once, and a single stop
        // removes it.
        if (started) sessions.add(type); else sessions.remove(type);
    }

    public static void markLoggedIn(SdkType type, boolean in) {
        if (in) loggedIn.add(type); else loggedIn.remove(type);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static String getUdid() {
        // Returns null before init instead of touching preferences; after init it returns null
        // when no UDID has been stored.
        return context == null ? null : prefs().getString(KEY_UDID, null);
    }

    public static void setUdid(String udid) {
        // commit writes the preference before returning; there is no null-context check here, so
        // init must come first.
        prefs().edit().putString(KEY_UDID, udid).commit();
    }

    public static void clearUdid() {
        prefs().edit().remove(KEY_UDID).commit();
    }

    public static boolean isUdidChanged() {
        return udidChanged;
    }

    public static void setUdidChanged(boolean changed) {
        // Kept in memory only, so it is false again after the process restarts.
        udidChanged = changed;
    }

    private static SharedPreferences prefs() {
        // MODE_PRIVATE makes the valdelix file readable only by this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
