/* Stand-in for the conversion tracking SDK's AdManager (an outside ad-tracking service that can't
 * be had here): each conversion is written to the log instead of being sent. */
package jp.appAdForce.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdManager {
    static final String TAG = "AdManager";
    final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public void sendConversion() {
        Log.i(TAG, "conversion " + context.getPackageName());
    }

    public void sendReengagementConversion(Intent intent) {
        Log.i(TAG, "reengagement " + (intent == null ? null : intent.getData()));
    }
}
