/*
 * Encrypts and decrypts strings with AES under a key padded or cut to 16 bytes, returning the
 * ciphertext as uppercase hex. There are two variants: an ECB/PKCS5Padding pair, and a pair that
 * asks the provider for plain "AES". The public encrypt and decrypt choose between them through
 * the ready flag. The static initializer sets that flag once SharedPreferences is reachable, after
 * moving a stored user ID from the older variant to the ECB one. The four encrypt and decrypt
 * routines log failures and return null instead of throwing.
 */
package jp.valdelix.sdk.common.cache;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.valdelix.sdk.applist.RewardConstants;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.init.ValdelixSdkType;
import jp.valdelix.sdk.recommend.RecommendConfig;

public final class CryptoUtil {
    /** 暗号化フラグ保存のキー */
    private static String cryptoFlagKey = encryptEcb("CryptoAlgoFlgKey", "CryptoAlgoFlg");

    /** 新しい暗号化アルゴリズムを使うか否か */
    private static boolean ready = false;

    /**
     * 暗号化アルゴリズムが変更された場合のマイグレーション
     */
    static {
        // Runs once, on first use of the class, after cryptoFlagKey's initializer because that
        // field appears earlier. If preferences are unavailable then, ready stays false for the
        // life of the class and encrypt and decrypt keep using the older pair.
        SharedPreferences prefs = SdkUtil.preferences(SdkType.SDK_VALDELIX);
        if (prefs == null) {
            // ApplicationContext が無い場合は SharedPreferences が取れないので何もしない
            SdkLog.logWithCaller("####### Context is null.");
            Exception e = new Exception();
            e.printStackTrace();
            
        } else {
            // The flag key is itself ECB output, which is deterministic, so the same key name
            // comes out on every start. Migration is attempted only while that entry is not "1".
            if (!("1".equals(prefs.getString(cryptoFlagKey, null)))) {
                // マイグレーション実施
                String encrypted = prefs.getString(encryptAes("userid0519", "userid"), null);
                if (encrypted != null) {
                    // 以前のモジュール(userid用)で暗号化された値を復号する
                    String decrypted = decryptAes("userid0519", encrypted);
                    if (decrypted != null) {
                        // 前のキーをすべて削除して再暗号化した値を保存
                        SharedPreferences.Editor prefEditor = prefs.edit();
                        // clear() drops every key in this file, including the old entry, before
                        // the re-encrypted user ID and the flag are added; all of it lands in one
                        // commit.
                        prefEditor.clear();
                        // 新しいアルゴリズムで暗号化
                        String encrypted2 = encryptEcb("userid0519", decrypted);
                        prefEditor.putString(AppConfig.getUserIdKey(), encrypted2);
                        SdkLog.logWithCaller("####### encryption changed: " + encrypted + " ==> " + encrypted2);
                        // 移行完了フラグ
                        prefEditor.putString(cryptoFlagKey, "1");
                        prefEditor.commit();
                        
                        // 他のPreferenceをクリア
                        prefs = SdkUtil.preferences(RewardConstants.sdkType);
                        prefs.edit().clear().commit();
                        prefs = SdkUtil.preferences(RecommendConfig.sdkType);
                        prefs.edit().clear().commit();
                        prefs = SdkUtil.preferences(ValdelixSdkType.sdkType);
                        prefs.edit().clear().commit();
                    }
                }
            }
            ready = true;
        }
    }
    
    
    /**
     * Rot13. Any Char to Char.
     */
    public static String rot13(String str) {
        // Shifts ASCII letters by 13 within their case and copies every other char unchanged, so
        // applying it twice restores the input: "Ab-z" becomes "No-m".
        StringBuilder result = new StringBuilder();
        for (int i = 0; i<str.length(); i++) {
            int cc = str.charAt(i);
            if (cc >= 'a' && cc <= 'm') {
                cc += 13;
            } else if (cc >= 'A' && cc <= 'M') {
                cc += 13;
            } else if (cc >= 'n' && cc <= 'z') {
                cc -= 13;
            } else if (cc >= 'N' && cc <= 'Z') {
                cc -= 13;
            }
            result.append((char)cc);
        }
        return result.toString();
    }


    
    /**
     * 暗号化
     * @param key 秘密鍵
     * @param cleartext 対象文字列
     * @return hex(暗号文), 暗号化失敗時は null
     */
    @SuppressLint("TrulyRandom")
    public static String encrypt(String key, String cleartext) {
        // Uses the ECB pair only when the static initializer ran with preferences available;
        // otherwise it uses the provider-default pair.
        if (ready) {
            return encryptEcb(key, cleartext);
        } else {
            return encryptAes(key, cleartext);
        }
    }

    // 16 byte に整形する
    private static byte[] padKey(byte[] input) {
        // Keys shorter than 16 bytes are padded with the character '0' (0x30), and longer ones are
        // truncated. A 10-byte key gains six '0' bytes and a 20-byte key loses its last four, so
        // two keys sharing their first 16 bytes give the same AES key.
        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++) {
            if (input.length >= i+1) {
                result[i] = input[i];
            } else {
                result[i] = '0';
            }
        }
        return result;
    }
    
    /**
     * 復号化
     * @param key 秘密鍵
     * @param ciphertext 対象文字列, hex bytes
     * @return 復号された文字列, 復号失敗時は null
     */
    public static String decrypt(String key, String ciphertext) {
        if (ready) {
            return decryptEcb(key, ciphertext);
        } else {
            return decryptAes(key, ciphertext);
        }
    }

    /** hex文字列テーブル */
    private static final String hexChars = "0123456789ABCDEF";

    /**
     * バイト列を16進数文字列に変換する
     */
    private static String toHex(byte[] input) {
        String result;
        // A null input yields an empty string rather than null.
        if (input == null) {
            result = "";
        } else {
            StringBuffer strbuf = new StringBuffer(input.length*2);
            int i;
            for (i = 0; i < input.length; i++) {
                // Writes the high nibble, then the low one, each masked to 0..15 so negative bytes
                // index correctly: byte -1 (0xFF) gives "FF" and byte 10 gives "0A".
                strbuf.append(hexChars.charAt((input[i]>>4)&0x000F)).append(hexChars.charAt(input[i]&0x000F));
            }
            result = strbuf.toString();
        }
        return result;
    }

    /**
     * 16進数文字列をバイト列に変換する
     */
    private static byte[] fromHex(String input) {
        // Reads two characters per byte, in either case, and an odd-length string drops its last
        // character. "FF" parses to 255, which byteValue wraps to -1. A non-hex character throws
        // NumberFormatException, which the decrypt callers catch.
        byte[] result = new byte[input.length()/2];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.valueOf(input.substring(2*i, 2*i+2),16).byteValue();
        }
        return result;
    }
    
    /**
     * 復号化
     * @param key 秘密鍵
     * @param ciphertext 対象文字列, hex bytes
     * @return 復号された文字列, 復号失敗時は null
     */
    public static String decryptEcb(String key, String ciphertext) {
        String result = null;
        try {
            // Needs the same padded key and ECB/PKCS5Padding as encryptEcb. Any exception, such as
            // bad hex or a padding failure, is logged and yields null.
            byte[] kraw = padKey(key.getBytes("UTF-8"));
            byte[] encrypted = fromHex(ciphertext);
            SecretKeySpec sks = new SecretKeySpec(kraw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            byte[] decrypted = cipher.doFinal(encrypted);
            result = new String(decrypted);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
        return result;
    }


    /**
     * 暗号化
     * @param key 秘密鍵
     * @param cleartext 対象文字列
     * @return hex(暗号文), 暗号化失敗時は null
     */
    @SuppressLint("TrulyRandom")
    private static String encryptAes(String key, String cleartext) {
        String result = null;
        try {
            // A null cleartext is encrypted as the empty string, so it decrypts to "" rather than
            // null.
            if (cleartext == null) {
                cleartext = "";
            }
            byte[] kraw = padKey(key.getBytes("UTF-8"));
            SecretKeySpec sks = new SecretKeySpec(kraw, "AES");
            // Plain "AES" leaves the mode and padding to the provider's defaults; decryptAes
            // requests the same transformation to reverse it.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
            result = toHex(encrypted);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
        return result;
    }

    /**
     * 復号化
     * @param key 秘密鍵
     * @param ciphertext 対象文字列, hex bytes
     * @return 復号された文字列, 復号失敗時は null
     */
    private static String decryptAes(String key, String ciphertext) {
        String result = null;
        try {
            byte[] kraw = padKey(key.getBytes("UTF-8"));
            byte[] encrypted = fromHex(ciphertext);
            SecretKeySpec sks = new SecretKeySpec(kraw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            byte[] decrypted = cipher.doFinal(encrypted);
            result = new String(decrypted);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
        return result;
    }

    /**
     * 暗号化
     * @param key 秘密鍵
     * @param cleartext 対象文字列
     * @return hex(暗号文), 暗号化失敗時は null
     */
    private static String encryptEcb(String key, String cleartext) {
        String result = null;
        try {
            if (cleartext == null) {
                cleartext = "";
            }
            byte[] kraw = padKey(key.getBytes("UTF-8"));
            SecretKeySpec sks = new SecretKeySpec(kraw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
            // PKCS5Padding always adds 1 to 16 bytes, so the output is a whole number of 16-byte
            // blocks. A 5-byte input becomes 16 bytes (32 hex characters), and a 16-byte input
            // becomes 32 bytes (64 hex characters).
            result = toHex(encrypted);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
        return result;
    }

}
