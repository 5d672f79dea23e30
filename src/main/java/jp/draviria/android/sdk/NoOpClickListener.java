/*
 * Dialog button listener with an empty onClick; the click is accepted and nothing else happens.
 */
package jp.draviria.android.sdk;

import android.content.DialogInterface;

/**
 * <p>何もしないリスナー
 * </p>
 *
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
	final KiwiBase base;
	
    NoOpClickListener(KiwiBase base) {
    	this.base = base;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    	// なにもしない
    }

}
