/*
 * As a task callback, it adds the hashed advertising id and the result of
 * DeviceInfo.getAdTrackingEnabled to the AdTracker's url when an id is present, then sends that
 * url with a TrackingRequestTask built on the tracker's context.
 */
package jp.co.galterix.android.ltv;

import java.security.GeneralSecurityException;

import jp.co.galterix.android.DeviceInfo;
import jp.co.galterix.android.HashAlgorithm;
import jp.co.galterix.android.HashUtil;
import jp.co.galterix.android.StringUtil;
import jp.co.galterix.android.TaskCallback;
import jp.co.galterix.android.TrackingRequestTask;

class TrackingSendCallback implements TaskCallback {
    final AdTracker tracker;

    TrackingSendCallback(AdTracker adTracker) {
        this.tracker = adTracker;
    }

    @Override
    public void run() {
        try {
            String adId = DeviceInfo.getAdvertisingId();
            if (!StringUtil.isEmpty(adId)) {
                // The url is changed on the shared tracker itself, so each run appends both
                // parameters again.
                this.tracker.url += "&_adid=" + HashUtil.hash(adId, HashAlgorithm.XUNIQ);
                this.tracker.url += "&_adte=" + DeviceInfo.getAdTrackingEnabled();
            }
        } catch (GeneralSecurityException e) {
            // the request is still sent, just without the advertising id
        }
        new TrackingRequestTask(this.tracker.context).execute(this.tracker.url);
    }
}
