/*
 * Builds an AdViewCore with a null activity, SDK type and listener.
 */
package jp.valdelix.sdk.common.video;

public final class DefaultAdViewCore extends AdViewCore {

	protected DefaultAdViewCore() {
		super(null, null, null);
	}
}
