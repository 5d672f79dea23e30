package jp.valdelix.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

import org.apache.http.message.BasicNameValuePair;

/** Small shared helpers for strings and values. */
public final class SdkUtil {
    private SdkUtil() {
    }

    /** True when the string is null or empty. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The value, or the default when it is null or empty. */
    public static String orDefault(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }

    /** The number as a string. */
    public static String toString(int value) {
        return String.valueOf(value);
    }

    /** True once the SDK has a context, i.e. initialize has started. */
    public static boolean hasContext() {
        return AppConfig.getContext() != null;
    }

    /** True when the OS version is one the SDK supports. */
    public static boolean isSupportedOs() {
        // GINGERBREAD is API level 9.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Records an SDK event in the log. */
    public static void logEvent(Object event) {
        // String.valueOf logs a null event as "null" rather than throwing.
        SdkLog.logWithCaller(String.valueOf(event));
    }

    /** True once the SDK's initialization has finished. */
    public static boolean isInitialized() {
        return AppConfig.isInitialized();
    }

    /** The SHA-1 hex digest of the text, the request signature. */
    public static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // The text must not be null. It is hashed as UTF-8 bytes, and the 20-byte digest gives
            // 40 hex characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Masking gives 0 to 255, and %02x pads to two lowercase digits, so a byte of 10
                // becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            // An empty signature when SHA-1 is unavailable.
            return "";
        }
    }

    /** The module with the code an intent carries. */
    public static SdkType sdkTypeOf(String code) {
        return SdkType.fromCode(code);
    }

    /** The module's preferences. */
    public static SharedPreferences preferences(SdkType type) {
        // The file is "valdelix_" plus the module name, such as "valdelix_reward". This needs the
        // context that initialize sets.
        return AppConfig.getContext().getSharedPreferences("valdelix_" + type.getName(), Context.MODE_PRIVATE);
    }

    /** True when the SDK has a context; else the listener is told it needs initializing. */
    public static boolean checkContext(ResultListener listener) {
        if (hasContext()) {
            return true;
        }
        if (listener != null) {
            listener.onError(new ValdelixError(ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
        }
        return false;
    }

    /** The same check, for a request that names no activity. */
    public static boolean checkContext(Object activity, ResultListener listener) {
        // The activity is not looked at.
        return checkContext(listener);
    }

    /** The URL with the parameters as its query; encode URL-encodes each value. */
    public static StringBuilder buildUrl(String url, boolean encode, List<BasicNameValuePair> params) {
        StringBuilder builder = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            char separator = url.contains("?") ? '&' : '?';
            for (BasicNameValuePair param : params) {
                // A null value is sent empty, as "name=".
                String value = param.getValue() == null ? "" : param.getValue();
                try {
                    // Names are never encoded. When encode is false, a value holding & or =
                    // changes how the query splits.
                    value = encode ? URLEncoder.encode(value, "UTF-8") : value;
                } catch (UnsupportedEncodingException ex) {
                    // UTF-8 is always there
                }
                builder.append(separator).append(param.getName()).append('=').append(value);
                separator = '&';
            }
        }
        return builder;
    }

    /** True when the package is installed. */
    public static boolean isInstalled(String packageName) {
        try {
            AppConfig.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException ex) {
            return false;
        }
    }

    /** True when external storage can be written. */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts: a card mounted read-only is not writable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A folder in external storage. */
    public static File externalDirectory(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** Today's date, yyyy-MM-dd. */
    public static String today() {
        // A new format on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII, and the time zone is the device's.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The time now, HH:mm:ss. */
    public static String timeNow() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /** A new impression id. */
    public static String newImpressionId() {
        // A random UUID, 36 characters with hyphens.
        return UUID.randomUUID().toString();
    }
}
