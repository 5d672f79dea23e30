/*
 * Keeps one shared instance that registers this device for GCM push and shows the notifications
 * that arrive. initialize must run first to set the context, icon and the Intent opened on tap;
 * until then registDevice and showNotification log an error and return. registDevice gets or
 * reuses a GCM registration ID, and onRegistered posts it to the server with WebAPI and records
 * the result with GCMRegistrar. showNotification turns the message JSON into one notification with
 * ID R.string.app_name, which clearNotification cancels.
 */
package jp.draviria.android.sdk.util;

import org.apache.http.message.BasicNameValuePair;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;

import jp.draviria.android.sdk.Kiwi;
import jp.draviria.android.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class KiwiNotificationService {
	private static KiwiNotificationService instance = new KiwiNotificationService();
    private Intent _contentIntent = null;
    /**
     * Icon used until initialize supplies another.
     */
    private int _notificationIcon = android.R.drawable.ic_dialog_info;
    private NotificationManager _notificationManager = null;
    /**
     * Stored by registDevice for the WebAPI.post call in onRegistered.
     */
    private Handler _handler = null;
    private Context _context = null;

	public static KiwiNotificationService sharedInstance() {
		return instance;
	}
	
	public void clearNotification() {
		// Stays null until showNotification has run once, so before that nothing is cancelled.
		if (this._notificationManager != null)
			this._notificationManager.cancel(R.string.app_name);
	}
	
	public void initialize(Context context, int icon, Intent contentIntent) {
		_context = context;
		_notificationIcon = icon;
		_contentIntent = contentIntent;
	}

	public boolean onRegistered(String deviceToken) {
		boolean ret = true;
		String url = Kiwi.getDomainWeb(true) + "/auth/device/regist.php";
		
		try {
			// Only an exception from WebAPI.post counts as failure. It marks the device as not
			// registered on the server and returns false, so both callers then unregister from
			// GCM.
			WebAPI.post(_handler, _context, url, new BasicNameValuePair("device_id", deviceToken));
		} catch (Exception e) {
			Kiwi.error(url, e);
			ret = false;
			GCMRegistrar.setRegisteredOnServer(_context, false);
		}
		
		if (ret)
			GCMRegistrar.setRegisteredOnServer(_context, true);
		
		return ret;
	}
	
	public void registDevice(Handler handler) {
		if (this._context == null || this._contentIntent == null) {
			Kiwi.error("KiwiNotificationService is not initialized.");
			return;
		}

		this._handler = handler;

		// These GCM library checks throw when the device or manifest cannot support GCM, which
		// ends registration here.
		GCMRegistrar.checkDevice(_context);
		GCMRegistrar.checkManifest(_context);
		final String regId = GCMRegistrar.getRegistrationId(_context);

		// An empty ID means no GCM registration yet. register works asynchronously, and its ID
		// arrives through GCMIntentService.onRegistered, which calls back into onRegistered here.
		if (regId.equals("")) {
			GCMRegistrar.register(_context, "YOUR_GCM_SENDER_ID");
		} else {
			// A cached ID is sent to the server again only when the last send was not recorded as
			// successful.
			if (!GCMRegistrar.isRegisteredOnServer(_context)) {
				if (!onRegistered(regId))
					GCMRegistrar.unregister(_context);
			} else {
				Kiwi.debug("registration ID is already registered.");
			}
		}
	}
	
	public void showNotification(Intent messagingIntent) {
		if (this._context == null || this._contentIntent == null) {
			Kiwi.error("KiwiNotificationService is not initialized.");
			return;
		}

		// Expects a JSON object with message and target strings. If the extra is missing or
		// parsing stops partway, the exception is only printed, and any field not yet read stays
		// empty.
		String data = messagingIntent.getStringExtra("message");
		String message = "";
		String target = "";

		if (data == null)
			data = "";

		try {
			JSONObject json = new JSONObject(data);
			message = json.getString("message");
			target = json.getString("target");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Notification notification = new Notification();
        notification.icon = _notificationIcon;
        notification.tickerText = message;
        notification.when = System.currentTimeMillis();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		try {
			// Only target "mypage" gets a URL; any other leaves the link path empty. URLEncoder
			// turns the URL into a single path segment of the kiwi-plus-app-dir scheme URI.
			String url = "mypage".equals(target) ? Kiwi.getMyPageURL() : "";
			url = URLEncoder.encode(url, "utf-8");
			// setData changes the Intent stored by initialize, so each notification replaces the
			// previous link.
			_contentIntent.setData(Uri.parse("kiwi" + Kiwi.getAppDir() + "://app.example/webview/" + url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, _contentIntent, 0);
		// Used as the title when the app label cannot be read.
		String contentTitle = "Kiwi";

		try {
			PackageManager packageManager = _context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(_context.getPackageName(), 0);
			contentTitle = packageManager.getApplicationLabel(applicationInfo).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		notification.setLatestEventInfo(_context, contentTitle, message, contentIntent);
		this._notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID means each new notification replaces the previous one instead of adding
        // another.
        this._notificationManager.notify(R.string.app_name, notification);
	}
}
