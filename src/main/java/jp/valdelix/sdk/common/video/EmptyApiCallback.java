package jp.valdelix.sdk.common.video;

import jp.valdelix.sdk.common.network.ResultCallback;

/**
 * Callback for requests whose outcome is ignored.
 */
final class EmptyApiCallback extends ResultCallback {

	@Override
	public final void onSuccess(Object result) {
		// nop
	}

	@Override
	public final void onError(Throwable error) {
		// nop
	}

}
