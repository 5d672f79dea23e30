/*
 * Full-screen AdViewCore that, right after the base constructor, turns on close-on-back-key and
 * marks itself active.
 */
package jp.valdelix.sdk.common.video;

import android.app.Activity;

import jp.valdelix.sdk.common.AdViewListener;
import jp.valdelix.sdk.common.SdkType;

public final class FullScreenAd extends AdViewCore{

	/**
	 * コンストラクタ
	 * @param context Activity
	 */
	public FullScreenAd(final Activity context, final SdkType type, final AdViewListener callback) {
		super(context, type, callback);
		setCloseOnBackKey(true);
		setActive(true);
	}
}
