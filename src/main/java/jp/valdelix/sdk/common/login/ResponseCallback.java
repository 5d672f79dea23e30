/*
 * Base for receiving request results as Android Messages, with codes 0 for success, 1 for error
 * and 2 for bytes. A callback built on a thread with a Looper gets a CallbackHandler, and enqueue
 * posts to that thread. Without a Looper, enqueue calls dispatchMessage at once on the sending
 * thread, which for HttpRequestTask is the pool thread.
 */
package jp.valdelix.sdk.common.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.valdelix.sdk.common.ValdelixError;

import org.apache.http.HttpResponse;

public abstract class ResponseCallback {

	protected static final int SUCCESS_MESSAGE = 0;

	protected static final int ERROR_MESSAGE = 1;

	protected static final int BYTES_MESSAGE = 2;

	private Handler handler;

	public ResponseCallback() {
		final Looper myLooper = Looper.myLooper();
		if (myLooper != null) {
			handler = new CallbackHandler(this);
		}
	}

	protected final Message obtainMessage(int responseMessage, Object response) {
		Message message;
		if (handler != null) {
			message = handler.obtainMessage(responseMessage, response);
		} else {
			message = Message.obtain();
			message.what = responseMessage;
			message.obj = response;
		}
		return message;
	}

	protected abstract void onStart();

	protected abstract void onComplete();

	protected void onBytes(byte[] responseBody) {
	}

	/**
	 * Sends the raw string; JsonHandler overrides this to send a parsed JSONObject instead.
	 */
	protected void sendResult(String response) {

		enqueue(obtainMessage(SUCCESS_MESSAGE, response));

	}

	protected final void notifyFailure(Throwable e, HttpResponse response) {

		// The HttpResponse argument is not put in the message; its second slot is always null.
		enqueue(obtainMessage(ERROR_MESSAGE, new Object[] { e, null }));

	}

	protected final void enqueue(Message message) {
		if (handler != null) {
			handler.sendMessage(message);
		} else {
			dispatchMessage(message);
		}
	}

	/**
	 * Here success calls onStart and error calls onComplete without reading the payload;
	 * subclasses such as JsonHandler replace this.
	 */
	protected void dispatchMessage(Message msg) {
		Object response;
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			response = msg.obj;
			onStart();
			break;
		case ERROR_MESSAGE:
			response = msg.obj;
			onComplete();
			break;
		case BYTES_MESSAGE:
			onBytes((byte[]) msg.obj);
			break;
		default:
			new ValdelixError("unknown message code");
			onComplete();
			break;
		}
	}

	protected final void deliverBytes(byte[] responseBody) {

		enqueue(obtainMessage(BYTES_MESSAGE, responseBody));

	}
}
