package android.support.a.a;

/** Small shared helpers for strings and values. */
public final class g {
    private g() {
    }

    /** True when the string is null or empty. */
    public static boolean h(String s) {
        return s == null || s.length() == 0;
    }

    /** The value, or the default when it is null or empty. */
    public static String e(String value, String defaultValue) {
        return h(value) ? defaultValue : value;
    }

    /** The number as a string. */
    public static String a(int value) {
        return String.valueOf(value);
    }
}
