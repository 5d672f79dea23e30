/*
 * Receives the run-app result on the given looper and calls base.setRunApp only when the status is
 * STATUS_SUCCESS; any other status is ignored.
 */
package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * <p>
 * runAppの結果を受け取るhandler.
 * </p>
 * 
 */
class RunAppHandler extends Handler {
	final KiwiBase base;

	RunAppHandler(final KiwiBase base, final Looper l) {
		super(l);
		this.base = base;
	}
	
	@Override    
	public void handleMessage(final Message msg) {
		if(msg.what == Kiwi.STATUS_SUCCESS) {
			base.setRunApp();
		}
	}
}
