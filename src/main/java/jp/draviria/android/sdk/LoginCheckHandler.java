package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * <p>
 * loginCheckのinner.
 * </p>
 * 
 */
class LoginCheckHandler extends Handler {
	private final Handler handler;
	private final Integer connTimeout;
	private final Integer soTimeout;

	final KiwiBase base;
	
	/**
	 * Constructor. Failed responses are forwarded to {@code sourceHandler}.
	 * 
	 * @param looper
	 *            Looper instance
	 * @param sourceHandler
	 *            Handler of the App
	 */
	LoginCheckHandler(final KiwiBase base, final Looper looper,
			final Handler sourceHandler, final Integer aConnTimeout,
			final Integer aSoTimeout) {
		super(looper);
		this.base = base;
		handler = sourceHandler;
		connTimeout = aConnTimeout;
		soTimeout = aSoTimeout;
	}

	@Override
	public void handleMessage(final Message msg) {
		Kiwi.debug("innerHandler: msg.what=" + msg.what);
		// A what of 2 or a failed check is sent to the app as 2 and the second login check is
		// skipped.
		if (msg.what == Kiwi.STATUS_NOSESSION || !base.checkResult(msg)) {
			KiwiBase.send(handler, msg, Kiwi.BROWSER_RESULT_LOGIN_NG);
			return;
		}

		// Only a passing first check goes on to isLogin2 with the same timeouts.
		base.isLogin2(handler, connTimeout, soTimeout);
	}
}
