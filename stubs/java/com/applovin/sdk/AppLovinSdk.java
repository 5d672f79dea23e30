/* Stand-in for the AppLovin SDK (a mediation partner that can't be had here): initialising does
 * nothing more than note it. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    /**
     * Only logs; the real SDK starts its services.
     */
    public static void initializeSdk(Context context) {
        Log.d("AppLovinSdk", "initializeSdk " + context.getPackageName());
    }
}
