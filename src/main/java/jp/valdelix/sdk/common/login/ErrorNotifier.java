/*
 * A thread that, when run, wraps the stored message in a ValdelixError and passes it to the
 * listener's onError.
 */
package jp.valdelix.sdk.common.login;

import jp.valdelix.sdk.common.ValdelixError;

final class ErrorNotifier extends Thread {
	private ResultListener listener;

	private String message;

	ErrorNotifier(ResultListener listener, String errorMessage) {
		this.listener = listener;
		this.message = errorMessage;
	}

	@Override
	public final void run() {
		listener.onError(new ValdelixError(message));
	}

}
