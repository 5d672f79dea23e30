package jp.co.galterix.android;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/** Hashes identifiers before they leave the device. */
public final class HashUtil {
    private HashUtil() {
    }

    /** The lower-case hex digest of the UTF-8 bytes of value. */
    public static String hash(String value, HashAlgorithm algorithm) throws GeneralSecurityException {
        // value must be non-null.
        byte[] digest = MessageDigest.getInstance(algorithm.jcaName).digest(value.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff gives 0 to 255, and %02x zero-pads, so 10 becomes "0a" and a SHA-256 digest
            // gives 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
