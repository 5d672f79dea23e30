/*
 * Handles Google Cloud Messaging callbacks. Incoming messages become notifications through the
 * shared KiwiNotificationService. A new registration ID is sent to the server through it, and if
 * that send fails the device is unregistered from GCM again. Errors and unregistration are only
 * logged.
 */
package jp.draviria.android.sdk.util;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import jp.draviria.android.sdk.Kiwi;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		// This sender ID must match the one KiwiNotificationService.registDevice registers with.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String error) {
		Kiwi.error("onError: error=" + error);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		KiwiNotificationService.sharedInstance().showNotification(intent);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		if (!KiwiNotificationService.sharedInstance().onRegistered(registrationId))
			GCMRegistrar.unregister(context);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Kiwi.debug("onUnregisterd registrationId=" + registrationId);
	}
}
