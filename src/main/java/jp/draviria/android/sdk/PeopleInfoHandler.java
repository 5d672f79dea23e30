/*
 * Receives the people-info response on the given looper. When it succeeds and passes
 * base.checkResult, it decodes the JSON body into People with JSONIC and stores the UUID, nickname
 * and thumbnail URL on KiwiBase.
 */
package jp.draviria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.draviria.android.sdk.data.People;

import net.arnx.jsonic.JSON;

class PeopleInfoHandler extends Handler {
	
	final KiwiBase base;
	
	PeopleInfoHandler(final KiwiBase base, final Looper looper) {
		super(looper);
		this.base = base;
	}
	
	
	@Override
    public void handleMessage(Message msg) {
		KiwiBase.debug(String.valueOf(msg.what) + ":" + msg.obj);
		// Only STATUS_SUCCESS is acted on; every other status is logged above and otherwise
		// ignored.
		switch(msg.what) {
		case Kiwi.STATUS_SUCCESS:
			if (base.checkResult(msg)) {
				final People p = JSON.decode((String)msg.obj, People.class);
				// A body that decodes to null or lacks the info block leaves the stored values
				// unchanged.
				if (p == null || p.getInfo() == null) {
					break;
				}
				base.setUUID(p.getInfo().getUuid());
				base.setNickName(p.getInfo().getNickname());
				base.setThumbNailUrl(p.getInfo().getThumbnail_url());
			}
			break;
		}
	}
}
