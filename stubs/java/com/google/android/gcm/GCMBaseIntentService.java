/* Stand-in for the GCM client library's intent service: turns registration results and messages
 * into the app's callbacks. */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * The sender ids are dropped here, while the library's constructor keeps them for retrying
     * registration.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
                onUnregistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
            } else if (intent.hasExtra(GCMRegistrar.EXTRA_REGISTRATION_ID)) {
                onRegistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
            } else {
                onError(this, intent.getStringExtra("error"));
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            onMessage(this, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
