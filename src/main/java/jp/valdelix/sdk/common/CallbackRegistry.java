package jp.valdelix.sdk.common;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The listeners of ads opened in another activity, by request code: the activity's result is
 * routed back to its listener, which is told the ad closed (unless the result says to ignore it).
 */
public final class CallbackRegistry {
    /**
     * Codes count up from here and next() never hands one out twice, so two ads in flight never
     * share a code until the int wraps.
     */
    private static final int FIRST_REQUEST_CODE = 0x5600;
    private static int nextCode = FIRST_REQUEST_CODE;
    private static final Map<Integer, AdViewListener> listeners = new HashMap<Integer, AdViewListener>();

    private CallbackRegistry() {
    }

    public static synchronized int next() {
        return nextCode++;
    }

    public static synchronized void prepare(int requestCode) {
        // Drops any listener left under this code, so an older listener is not told of a later
        // close.
        listeners.remove(requestCode);
    }

    public static synchronized void register(int requestCode, AdViewListener listener) {
        listeners.put(requestCode, listener);
    }

    /** Hands a result to its listener; false when no listener waits under that code. */
    public static boolean dispatch(int requestCode, int resultCode, Intent data) {
        AdViewListener listener;
        synchronized (CallbackRegistry.class) {
            // Removed under the lock, so a result reaches its listener at most once. The listener
            // is then called outside the lock.
            listener = listeners.remove(requestCode);
        }
        if (listener == null) {
            return false;
        }
        // A result with no data counts as a close.
        if (data == null || !data.getBooleanExtra("ignoreClose", false)) {
            listener.onClosed();
        }
        return true;
    }
}
