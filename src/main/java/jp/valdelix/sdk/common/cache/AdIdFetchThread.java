/*
 * Fetches the advertising ID info on its own thread, because
 * AdvertisingIdClient.getAdvertisingIdInfo blocks, and publishes the result through AdIdManager's
 * static fields.
 */
package jp.valdelix.sdk.common.cache;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

final class AdIdFetchThread extends Thread {
    
    private Context context;

    AdIdFetchThread(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            // On any of the caught exceptions, adInfo keeps its previous value, which is null if
            // nothing was ever fetched.
            AdIdManager.adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e) {
            SdkLog.logException(e);
        } catch (GooglePlayServicesRepairableException e) {
            SdkLog.logException(e);
        } catch (IOException e) {
            SdkLog.logException(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            SdkLog.logException(e);
        }
        // Cleared only after adInfo is assigned. Both fields are volatile, so a thread that sees
        // isChecking() return false also sees the fetched adInfo.
        AdIdManager.checkInProgress = false;
        SdkLog.logWithCaller("***** check AdvertisingIdClient : " + String.valueOf(AdIdManager.adInfo));
    }
}
