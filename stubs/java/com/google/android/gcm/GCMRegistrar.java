/* Stand-in for the GCM client library (the messaging service has been shut down). Registration
 * is local: register() makes a registration id, keeps it, and hands it to the app's intent
 * service as the service would; unregister() forgets it the same way. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Empty; the library throws UnsupportedOperationException on devices without GCM.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Empty; the library throws IllegalStateException on a wrong manifest.
     */
    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    public static void unregister(Context context) {
        String regId = getRegistrationId(context);
        prefs(context).edit().remove(KEY_REG_ID).putBoolean(KEY_ON_SERVER, false).commit();
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, regId));
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    /** Sends the intent to the app's receiver, as the service's broadcast would reach it. */
    private static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
