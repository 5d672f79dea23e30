/*
 * Points GCM broadcasts at GCMIntentService by handing its full class name to the base receiver.
 */
package jp.draviria.android.sdk.util;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
}
