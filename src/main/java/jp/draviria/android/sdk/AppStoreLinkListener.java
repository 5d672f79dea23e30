/*
 * Dialog button listener that opens the URL held in the billing_kiwiapp_url string resource with
 * an ACTION_VIEW intent and then dismisses the dialog, using the context of the KiwiBase it was
 * built with.
 */
package jp.draviria.android.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.draviria.android.sdk.util.ContextUtils;

/**
 * <p>
 * billing_kiwiapp_urlのページを開くリスナー
 * </p>
 * 
 */
class AppStoreLinkListener implements DialogInterface.OnClickListener {
	final KiwiBase base;

	AppStoreLinkListener(final KiwiBase base) {
		this.base = base;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The resource id is looked up by name at run time, so billing_kiwiapp_url must exist in
		// the app's resources, and its text must parse as the intent's data URI.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(base.context.getString(ContextUtils.getResString(base.context, "billing_kiwiapp_url"))));
		// NEW_TASK is set because base.context need not be an Activity, and starting an activity
		// from a non-Activity context requires this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		base.context.startActivity(intent);
		dialog.dismiss();
	}
	
}
