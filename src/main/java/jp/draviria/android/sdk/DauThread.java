/*
 * Background thread that reports a daily-active-user hit by sending the stored UUID as the uuid
 * parameter to KiwiBase.URL_DAU, and sends nothing when no UUID is known.
 */
package jp.draviria.android.sdk;

import org.apache.http.message.BasicNameValuePair;

import android.text.TextUtils;

import jp.draviria.android.sdk.util.WebAPI;

/**
 * <p>
 * DAU集計を行うスレッド.
 * </p>
 * 
 */
class DauThread extends Thread {
	final KiwiBase base;
	
	DauThread(final KiwiBase base) {
		super();
		this.base = base;
	}
	
	@Override
	public void run() {
		// A null or empty UUID skips the request, so nothing is counted until a UUID has been
		// stored, for example by PeopleInfoHandler.
		if (!TextUtils.isEmpty(base.getUUID())) {
			final String dauURL = KiwiBase.URL_DAU;
			try {
				WebAPI.getNoJson(null, base.context, dauURL, new BasicNameValuePair(
						"uuid", base.getUUID()));
			} catch (final Exception e) {
				// Any failure is only logged with the URL, so a network error ends run() quietly
				// and does not escape the thread.
				KiwiBase.debug(dauURL, e);
			}
		}
	}

}
