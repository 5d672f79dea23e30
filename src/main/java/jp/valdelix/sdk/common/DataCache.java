package jp.valdelix.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's in-memory cache of parsed responses; an entry put with a time to live is gone once
 * that many seconds have passed.
 */
public final class DataCache {
    private static final Map<String, Object> values = new HashMap<String, Object>();
    /**
     * A key with no entry here never expires.
     */
    private static final Map<String, Long> expiries = new HashMap<String, Long>();

    private DataCache() {
    }

    public static synchronized Object get(String key) {
        Long expiry = expiries.get(key);
        // Expiry is checked only here. An expired entry stays in memory until it is read, removed
        // or cleared.
        if (expiry != null && expiry <= System.currentTimeMillis()) {
            remove(key);
        }
        return values.get(key);
    }

    public static synchronized void put(String key, Object value) {
        values.put(key, value);
        // Clears an earlier time to live, so the new value does not vanish on the old schedule.
        expiries.remove(key);
    }

    public static synchronized void put(String key, Object value, int ttlSec) {
        values.put(key, value);
        // The 1000L keeps the product a long. For example, a ttlSec of 60 expires at now + 60000
        // ms, and a ttlSec of 0 is gone at the next get.
        expiries.put(key, System.currentTimeMillis() + ttlSec * 1000L);
    }

    public static synchronized void remove(String key) {
        values.remove(key);
        expiries.remove(key);
    }

    public static synchronized void clear() {
        values.clear();
        expiries.clear();
    }
}
