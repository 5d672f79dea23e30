/*
 * Base for callbacks that expect a JSON object. sendResult parses the text and queues a success or
 * error message, and dispatchMessage turns that message into onSuccess or onError. onStart and
 * onComplete are sealed as empty.
 */
package jp.valdelix.sdk.common.login;

import android.os.Message;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHandler extends ResponseCallback {

	private static JSONObject parseJson(String response) throws JSONException {
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (final JSONException e) {
			SdkLog.logException(e);
			SdkLog.logWithCaller("### json parse error. response=" + response
					+ "###");
			throw e;
		}
		return json;
	}

	protected abstract void onError(Throwable throwable, JSONObject errorResponse);

	protected abstract void onSuccess(JSONObject response);

	@Override
	protected final void onStart() {
	}

	@Override
	protected final void onComplete() {
	}

	@Override
	protected final void dispatchMessage(Message message) {
		Object response;
		// Any cast failure, and the bytes message sent by getWithOptions, ends in onError with
		// "unknown message code" and a null body.
		switch (message.what) {
		case SUCCESS_MESSAGE:
			try {
				response = ((JSONObject) message.obj);
				onSuccess((JSONObject) response);
			} catch (final Exception e) {
				onError(new ValdelixError("unknown message code"),
						(JSONObject) null);
			}
			break;
		case ERROR_MESSAGE:
			try {
				response = ((Object[]) message.obj);
				// The message holds {Throwable, JSONObject or null}; notifyFailure always puts
				// null in the second slot.
				onError((Throwable) ((Object[]) response)[0],
						((Object[]) response)[1] == null ? (JSONObject) null
								: (JSONObject) ((Object[]) response)[1]);
			} catch (final Exception e) {
				onError(new ValdelixError("unknown message code"),
						(JSONObject) null);
			}
			break;
		default:
			onError(new ValdelixError("unknown message code"), (JSONObject) null);
		}
	}

	@Override
	protected final void sendResult(String data) {
		try {
			enqueue(obtainMessage(SUCCESS_MESSAGE, parseJson(data)));
		} catch (final Exception e) {
			// When parsing caused the failure, this second parse of the same text fails too, so
			// the message carries that exception and a null body.
			try {
				enqueue(obtainMessage(ERROR_MESSAGE, new Object[] { e, parseJson(data) }));
			} catch (final Exception e2) {
				enqueue(obtainMessage(ERROR_MESSAGE, new Object[] { e2,
						(JSONObject) null }));
			}
		}
	}
}
