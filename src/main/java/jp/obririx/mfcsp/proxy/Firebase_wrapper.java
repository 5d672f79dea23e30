/*
 * Sends analytics events through the FirebaseAnalytics instance that init stores, so init must run
 * before any send method. A spend is logged as up to two SPEND_VIRTUAL_CURRENCY events, one per
 * currency kind. Other events carry at most two numeric parameters.
 */
package jp.obririx.mfcsp.proxy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

public abstract class Firebase_wrapper {
	private static FirebaseAnalytics mFirebaseAnalytics;

	public static void init(Activity activity){
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

	}

	/**
	 * Writes the current registration token to the debug log under the Firebase tag.
	 */
	public static void FB_output_notificationToken() {
		String token = FirebaseInstanceId.getInstance().getToken();
		String msg = "Firebase registration token = " + token;
		Log.d("Firebase", msg);
	}

	public static void FB_sendLog_SpendJongStone(String itemname, int free, int record, int oil) {
		String valuename = "value";
		// A zero or negative amount sends nothing for that kind; e.g. free 3 and record 0 give one
		// event, named jong_stone_free, with value 3.
		if(free > 0) {
			Bundle params = new Bundle();
			String VIRTUAL_CURRENCY_NAME = "jong_stone_free";
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemname);
			params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, VIRTUAL_CURRENCY_NAME);
			params.putLong(valuename, free);
			{
				String log =
						"params_free ITEM_NAME = "			+ params.getString(FirebaseAnalytics.Param.ITEM_NAME)
								+ ", VIRTUAL_CURRENCY_NAME = " 	+ params.getString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME)
								+ ", VALUE = " 					+ params.getLong(valuename);
			}
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
		}

		// Same event shape with the record currency name, so a spend paid both ways yields two
		// events with the same item name.
		if(record > 0) {
			Bundle params = new Bundle();
			String VIRTUAL_CURRENCY_NAME = "jong_stone_record";
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemname);
			params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, VIRTUAL_CURRENCY_NAME);
			params.putLong(valuename, record);
			{
				String log =
						"params_record ITEM_NAME = "		+ params.getString(FirebaseAnalytics.Param.ITEM_NAME)
								+ ", VIRTUAL_CURRENCY_NAME = " 	+ params.getString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME)
								+ ", VALUE = " 					+ params.getLong(valuename);
			}
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
		}
	}

	public static void FB_sendLogEvent(
			final String eventName,
			final String param1name,
			final int param1value,
			final String param2name,
			final int param2value)
	{
		Bundle params = new Bundle();
		// A null name leaves its key out, and if both names match, the second value overwrites the
		// first.
		if(param1name != null) {
			params.putLong(param1name, param1value);
		}
		if(param2name != null) {
			params.putLong(param2name, param2value);
		}

		String eventStr = eventName;
		{
			String log = "eventStr = " + eventStr;
			if(param1name != null) {
				log = "param1   = " + param1name + " : value = " + params.getLong(param1name);
			}
			if(param2name != null) {
				log = "param2   = " + param2name + " : value = " + params.getLong(param2name);
			}
		}

		// With both names null the event is sent with an empty bundle; e.g. eventName stage_clear
		// with param1 stage=5 and a null param2 sends {stage: 5}.
		mFirebaseAnalytics.logEvent(eventStr, params);
	}

}
