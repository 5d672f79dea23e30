/*
 * View click listener that delegates to base.openImageSelectDialog with the Activity it was built
 * with, so the selection dialog belongs to that Activity.
 */
package jp.draviria.android.sdk;

import android.app.Activity;
import android.view.View;

/**
 * <p>
 * 画像をクリックされたときのリスナー
 * </p>
 * 
 */
class OpenImageSelectClickListener implements View.OnClickListener {
	final KiwiBase base;
	private final Activity activity;
	
	OpenImageSelectClickListener(final KiwiBase base, final Activity activity) {
		this.base = base;
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		base.openImageSelectDialog(activity);
	}
}
