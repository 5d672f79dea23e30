/* Stand-in for the conversion tracking SDK's LtvManager: each LTV conversion is written to the log. */
package jp.appAdForce.android;

import android.util.Log;

public class LtvManager {
    private final AdManager adManager;

    public LtvManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void sendLtvConversion(int ltvId, String memberId) {
        Log.i(AdManager.TAG, "ltv " + ltvId + " member " + memberId + " " + adManager.context.getPackageName());
    }
}
