/*
 * Turns the user-type response into one code sent to the app's handler. It sends STATUS_ERROR when
 * checkResult fails or the JSON cannot be read, and USER_INVALID when user_status is not 1. It
 * sends 4 when status is false, and otherwise the value from base.parseUserType, after which the
 * raw user_type string is stored.
 */
package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * getUserTypeのhandler.
 * </p>
 * 
 */
class UserTypeHandler extends Handler {

	private final Handler handler;

	final KiwiBase base;

	/**
	 * Constructor. レスポンスはsourceHandlerに渡される.
	 * 
	 * @param l
	 *            Looper instance.
	 * @param sourceHandler
	 *            アプリからのhandler
	 */
	UserTypeHandler(final KiwiBase base, final Looper l, final Handler sourceHandler) {
		super(l);
		this.base = base;
		handler = sourceHandler;
	}

	@Override
	public void handleMessage(final Message msg) {
		// Any status other than STATUS_SUCCESS is passed to assertUnreachable with the app handler
		// and message, and nothing else is sent.
		if (msg.what != Kiwi.STATUS_SUCCESS) {
			KiwiBase.assertUnreachable(handler, msg);
			return;
		}
		if (!base.checkResult(msg)) {
			KiwiBase.send(handler, msg, Kiwi.STATUS_ERROR);
			return;
		}
		try {
			final JSONObject o = new JSONObject((String) msg.obj);
			if (o.getBoolean("status")) {
				if (o.getInt("user_status") != 1) {
					KiwiBase.send(handler, msg, Kiwi.USER_INVALID);
				} else {
					final int userType = base.parseUserType(o.getInt("user_type"));
					// The code is sent before setUserType stores the string form, and setUserType
					// is reached only when user_status is 1.
					KiwiBase.send(handler, msg, userType);
					base.setUserType(o.getString("user_type"));
				}
			} else {
				KiwiBase.send(handler, msg, 4);
			}
		} catch (final JSONException e) {
			// A missing key or a body that is not JSON reports STATUS_ERROR instead of throwing.
			KiwiBase.send(handler, msg, Kiwi.STATUS_ERROR);
		}

	}
}
