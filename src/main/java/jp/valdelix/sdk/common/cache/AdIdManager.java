/*
 * Tracks whether Google Play Services is usable and holds the advertising ID info fetched by
 * AdIdFetchThread. initialize or checkPlayServices starts the check. When Play Services reports
 * SUCCESS, a background fetch fills adInfo and then clears checkInProgress; otherwise both flags
 * are set false at once. getAdId and isAdTrackingLimited return null or false until adInfo is set,
 * and isChecking tells whether that fetch is still running.
 */
package jp.valdelix.sdk.common.cache;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.valdelix.sdk.common.AppConfig;

/**
 * Advertising ID 管理
 */
public final class AdIdManager {
    
    /** AdvertisingId の情報 */
    static volatile AdvertisingIdClient.Info adInfo = null;
    
    /** Google Play Service が利用可能か否か */
    private static boolean playServiceAvailable = false;
    
    /** AdvertisingId の確認中か否か */
    static volatile boolean checkInProgress = false;
    
    /**
     * AdvertisingId を取得する
     */
    public static String getAdId() {
        return adInfo == null ? null : adInfo.getId();
    }
    
    /**
     * Google Play が利用できる端末か否かのチェック
     */
    public static void checkPlayServices(Context context) {
        // Devices at or below API level 8 (FROYO) skip the check and report Play Services as
        // unavailable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            playServiceAvailable = false;
            checkInProgress = false;
            return;
        }
        try {
            // Google Play Services の利用可否を確認
            int googlePlay = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (googlePlay == ConnectionResult.SUCCESS) {
                // Found
                SdkLog.logWithCaller("***** check Google Play Service : OK");
                playServiceAvailable = true;
                // Set before the thread starts, so isChecking() is already true when this method
                // returns; AdIdFetchThread clears it.
                checkInProgress = true;
                // AdvertisingId を取得する
                new AdIdFetchThread(context).start();
            } else {
                // Not found
                SdkLog.logWithCaller("***** check Google Play Service : ERR Status=" + googlePlay + " ( see ConnectionResult )");
                playServiceAvailable = false;
                checkInProgress = false;
            }
        } catch (Exception e) {
            // Not found
            SdkLog.logWithCaller("***** error to check Google Play Service : ");
            SdkLog.logException(e);
            // Any exception from the availability check is handled the same way as a non-SUCCESS
            // status.
            playServiceAvailable = false;
            checkInProgress = false;
        }
    }

    /**
     * 広告識別子の利用不可フラグオン状態か否かを返す
     */
    public static boolean isAdTrackingLimited() {
        // && binds tighter than ?:, so adInfo is read only when Play Services is available and a
        // fetch has stored info. Otherwise the result is false, for example while the fetch is
        // still running.
        return playServiceAvailable && adInfo != null ? adInfo.isLimitAdTrackingEnabled() : false;
    }

    /**
     * Google Play Service が利用可能か否かを返す
     */
    public static boolean isPlayServiceAvailable() {
        return playServiceAvailable;
    }

    /**
     * AdIdManager を初期化する
     */
    public static void initialize() {
        checkPlayServices(AppConfig.getContext());
    }

    /**
     * AdvertisingId の確認中か否かを返す
     */
    public static boolean isChecking() {
        return checkInProgress;
    }
}
