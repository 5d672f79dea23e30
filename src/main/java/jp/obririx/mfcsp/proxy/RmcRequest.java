package jp.obririx.mfcsp.proxy;

import android.app.Activity;

/** What an RMC task sends: the activity, the server (release or debug) and the record. */
public class RmcRequest {
	Activity activity;
	boolean isRelease;
	String record;

	public void setParams(Activity activity, boolean isRelease, String record) {
		this.activity = activity;
		this.isRelease = isRelease;
		this.record = record;
	}

	String getUrl() {
		// false selects the debug server.
		return isRelease ? RmcWrapper.RMC_URL_RELEASE : RmcWrapper.RMC_URL_DEBUG;
	}
}
