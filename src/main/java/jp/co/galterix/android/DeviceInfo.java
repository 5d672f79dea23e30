package jp.co.galterix.android;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** The device's identifiers. The advertising id is read once by load(), off the main thread. */
public final class DeviceInfo {
    private static String advertisingId;
    private static boolean adTrackingEnabled;

    private DeviceInfo() {
    }

    /** Reads the advertising id and whether tracking is allowed; on failure there is no id. */
    public static void load(Context context) {
        try {
            // This call blocks, so load must run off the main thread; AdTracker calls it from its
            // own thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = info.getId();
            // The stored flag is the inverse of the service's: true means tracking is allowed.
            adTrackingEnabled = !info.isLimitAdTrackingEnabled();
        } catch (Exception e) {
            // Only the id is cleared here; adTrackingEnabled keeps whatever value it held before.
            advertisingId = null;
        }
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    /** 1 when ad tracking is allowed, else 0. */
    public static int getAdTrackingEnabled() {
        return adTrackingEnabled ? 1 : 0;
    }

    public static String getIdentifier() {
        return Build.ID;
    }

    public static String getExtraIdentifier() {
        return Build.DISPLAY;
    }
}
