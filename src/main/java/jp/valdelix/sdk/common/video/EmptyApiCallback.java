/*
 * ResultListener whose success and error handlers both do nothing, discarding any result.
 */
package jp.valdelix.sdk.common.video;

import jp.valdelix.sdk.common.login.ResultListener;

final class EmptyApiCallback extends ResultListener {

	@Override
	public final void onSuccess(Object result) {
		// nop
	}

	@Override
	public final void onError(Throwable error) {
		// nop
	}

}
