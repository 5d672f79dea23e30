package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * <p>
 * loginのhandler.
 * </p>
 * 
 */
class LoginHandler extends Handler {
	private final Handler handler;
	
	final KiwiBase base;
	
	/**
	 * Constructor. Responses are handled for {@code sourceHandler}.
	 * 
	 * @param l
	 *            Looper instance
	 * @param sourceHandler
	 *            Handler of the App
	 */
	LoginHandler(final KiwiBase base, final Looper l, final Handler sourceHandler) {
		super(l);
		this.base = base;
		handler = sourceHandler;
	}

	@Override
	public void handleMessage(final Message msg) {
		// All handling is left to the base together with the app's handler.
		base.handleMessageLogin(handler, msg);
	}
}
