/*
 * Static helpers with no state: a launcher intent, the root layout above a view, a font applied
 * through a view tree, stream reading, MD5 hashing, hex and Base64 encoding, and Blowfish
 * encryption and decryption. The stream, hash and cipher helpers print their failures and return
 * null instead of throwing.
 */
package jp.obririx.mfcsp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class MfcspUtils {
    private static String logTag = "mfcsp/Utils";

    /** アプリのメイン画面を起動するためのIntentを取得します
     * @param context コンテキスト
     * @return Intent
     */
    public static Intent getLauncherIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String initPackageName = context.getPackageName();
        // This second intent is restricted to this package and is used only to query its launcher
        // activities; the first match supplies the class name.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.setPackage(context.getPackageName());
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        String initClassName = (apps.size() > 0 ? apps.get(0).activityInfo.name : null);
        intent.setClassName(initPackageName, initClassName);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /** 親をたどってIDがR.id.rootのViewGroupを検索します
     * @param surfaceView 検索を開始するビュー
     * @param layoutId レイアウトID(未使用)
     * @return 見つかったViewGroup(無い場合はnull)
     */
    public static ViewGroup findRootViewGroup(View surfaceView, int layoutId) {
        ViewGroup rootView = null;

        if (surfaceView != null) {
            try {
                // The walk starts at the parent, so the given view itself is never matched; it
                // ends at the first ancestor with id R.id.root or at a null parent.
                rootView = (ViewGroup) surfaceView.getParent();
                while ((rootView != null) && (rootView.getId() != R.id.root)) {
                    rootView = (ViewGroup) rootView.getParent();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
                rootView = null;
            }
        }
        return rootView;
    }

    /** バイト配列を16進文字列に変換します
     * @param bytes バイト配列
     * @return 16進文字列
     */
    public static String toHexString(byte bytes[]) {
        int l = bytes.length;
        StringBuffer out = new StringBuffer(l << 1);
        for (int i = 0; i < l; ++i) {
            // Writes two digits per byte, high nibble first, and forDigit gives lower case, so the
            // bytes {0x0F, 0xA0} become "0fa0".
            out.append(Character.forDigit((bytes[i] >>> 4) & 0x0f, 16));
            out.append(Character.forDigit(bytes[i] & 0x0f, 16));
        }
        return out.toString();
    }

    /** フォントをビューおよびすべての子ビューに適用します
     * @param context コンテキスト
     * @param view ビュー
     * @param typeface フォント
     */
    public static void applyTypeface(Context context, View view, Typeface typeface) {
        // Only the children are changed, never the view passed in; a view that is not a ViewGroup,
        // or any null argument, makes this a no-op.
        if (context == null || view == null || typeface == null || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == null) {
                continue;
            } 
            // Nested groups are handled by recursion; EditText and Button extend TextView, so they
            // take the TextView branch.
            if (child instanceof ViewGroup) {
                applyTypeface(context, child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof EditText) {
                ((EditText) child).setTypeface(typeface);
            } else if (child instanceof Button) {
                ((Button) child).setTypeface(typeface);
            }
        }
    }

    /** 入力ストリームを最後まで読み込みます
     * @param src 入力ストリーム
     * @return 読み込んだデータ(失敗した場合はnull)
     */
    public static byte[] readAllBytes(InputStream src) {
        // Reads in 8 KiB chunks until end of stream, so an empty stream gives an empty array; the
        // stream is not closed here.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[8192];
            int length;
            while ((length = src.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 入力ストリームからMD5ハッシュ値を計算します
     * @param src 入力ストリーム
     * @return ハッシュ値
     */
    public static byte[] computeMd5OfStream(InputStream src) {
        // Stays null if MD5 is unavailable or reading fails; on success it holds the 16-byte
        // digest. The stream is read to its end but not closed.
        byte dst[] = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            byte buffer[] = new byte[32 * 1024];
            int read;
            while ((read = src.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            dst = digest.digest();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return dst;
    }

    /** 文字列からMD5ハッシュ値を計算します
     * @param str 文字列
     * @return ハッシュ値
     */
    public static byte[] computeMd5OfString(String str) {
        // Uses the platform default charset, so for non-ASCII text the hash depends on that
        // charset.
        final byte src[] = str.getBytes();
        return MfcspUtils.computeMd5OfStream(new ByteArrayInputStream(src));
    }

    /** バイト配列を暗号化します
     * @param key キー
     * @param src 暗号化前配列
     * @return 暗号化後配列
     */
    @SuppressLint("TrulyRandom")
    public static byte[] encryptBlowfish(byte[] key, byte[] src) {
        SecretKeySpec keySpec = new SecretKeySpec(key, "Blowfish");
        byte[] encrypted = null;
        Cipher cipher;
        try {
            // The name gives only the algorithm, so the provider's default mode and padding apply,
            // and decryptBlowfish must use the same key and name. Any failure, such as a rejected
            // key, is printed and gives null.
            cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            encrypted = cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /** バイト配列をBase64文字列に変換します
     * @param bytes バイト配列
     * @return Base64文字列
     */
    public static String base64Encode(byte[] bytes) {
        // DEFAULT wraps the output with line breaks, which base64Decode reads back.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /** Base64文字列をバイト配列に変換します
     * @param str Base64文字列
     * @return バイト配列
     */
    public static byte[] base64Decode(String str) {
        // Throws IllegalArgumentException on malformed input instead of returning null.
        return Base64.decode(str, Base64.DEFAULT);
    }

    /** バイト配列を復号化します
     * @param key キー
     * @param src 復号前配列
     * @return 復号後配列
     */
    public static byte[] decryptBlowfish(byte[] key, byte[] src) {
        SecretKeySpec keySpec = new SecretKeySpec(key, "Blowfish");
        byte[] decrypted = null;
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // Any exception, such as a padding error from a mismatched key, is printed and gives
            // null.
            decrypted = cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }
}
