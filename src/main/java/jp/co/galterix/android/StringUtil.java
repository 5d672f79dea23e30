package jp.co.galterix.android;

import java.util.Locale;

/** String helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The device's locale, as a language tag. */
    public static String getValue() {
        // This gives a BCP 47 tag with hyphens, such as "ja-JP", not "ja_JP".
        return Locale.getDefault().toLanguageTag();
    }
}
