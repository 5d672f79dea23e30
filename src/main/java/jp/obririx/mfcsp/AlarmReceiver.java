/*
 * Schedules delayed local notifications through AlarmManager and shows them when the alarm
 * broadcast arrives. setDelayedNotification wraps the text in a broadcast PendingIntent limited to
 * this package, using one of 16 rotating request codes from 1000 to 1015.
 * cancelDelayedNotifications cancels every one of those slots and also notification 0. onReceive
 * builds the notification, and a tap on it opens the launcher intent.
 */
package jp.obririx.mfcsp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Cycles through 0 to 15, so at most 16 separate alarms are pending; the seventeenth call
	 * reuses the first slot's request code.
	 */
	private static int requestCounter;

	static {
		requestCounter = 0;
	}

	/**
	 * FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
	 * action and request code, so only the request code keeps alarms apart.
	 */
	private static PendingIntent buildDelayedIntent(
			Context context, int requestCode, int id, String text, boolean sound) {
		Intent intent = new Intent("jp.obririx.mfcsp.ACTION_DELAYED_NOTIFICATION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("text", text);
		intent.putExtra("id", id);
		intent.putExtra("sound", sound);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	public static void cancelDelayedNotifications(Context context) {
		{
			for (int j = 0; j < 16; j++) {
				// Extras are not part of intent matching, so null text and false sound still match
				// the scheduled alarms.
				PendingIntent pendingIntent = buildDelayedIntent(context, j + 1000, 0, null, false);
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
			}
		}
		{
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(0);
		}
	}

	public static void setDelayedNotification(Context context, long time_UTC, String text, int id) {
		{
			//リクエストコードを決める（インテントの重複を防ぐため）
			int requestCode = requestCounter++ + 1000;
			requestCounter = requestCounter % 16;

			//ペンディングインテントを作る
			boolean sound = false;
			PendingIntent pendingIntent = buildDelayedIntent(context, requestCode, 0, text, sound);
			//アラーム生成
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Cancels any alarm that still holds this request code before setting the new time, so
			// a reused slot replaces the older alarm.
			alarmManager.cancel(pendingIntent);
			alarmManager.set(AlarmManager.RTC_WAKEUP, time_UTC, pendingIntent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		{
			if (action.equals("jp.obririx.mfcsp.ACTION_DELAYED_NOTIFICATION")) {
				String text = intent.getStringExtra("text");
				int id = intent.getIntExtra("id", 0);
				boolean sound = intent.getBooleanExtra("sound", false);
				//通知を出す
				Notification notification;
				Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
				builder.setContentTitle(context.getString(R.string.app_name));
				builder.setContentText(text);
				builder.setTicker(text);
				builder.setSmallIcon(R.mipmap.ic_launcher);
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
				if (sound) {
					builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
				}else{
					builder.setDefaults(Notification.DEFAULT_LIGHTS);
				}
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				{
					Intent sub_intent = MfcspUtils.getLauncherIntent(context);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, sub_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentIntent(pendingIntent);
				}
				// build() exists only from Jelly Bean on; older versions fall back to
				// getNotification().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					new ReceiverHelper(this);
					notification = builder.build();
				} else {
					new AlarmReceiverStub(this);
					notification = builder.getNotification();
				}
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(id, notification);
			}
		}
	}
}
