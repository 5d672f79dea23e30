/* Stand-in for the conversion tracking SDK's AnalyticsManager: a session start is written to the log. */
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager {
    public static void sendStartSession(Context context) {
        Log.i(AdManager.TAG, "start session " + context.getPackageName());
    }
}
