/*
 * Hands each message delivered on the handler's looper thread back to the owning
 * ResponseCallback's dispatchMessage.
 */
package jp.valdelix.sdk.common.login;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {
	private ResponseCallback owner;

	CallbackHandler(ResponseCallback responseCallback) {
		owner = responseCallback;
	}

	@Override
	public final void handleMessage(Message message) {
		owner.dispatchMessage(message);
	}
}
