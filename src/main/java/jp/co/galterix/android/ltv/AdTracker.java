package jp.co.galterix.android.ltv;

import android.content.Context;

import jp.co.galterix.android.DeviceInfo;

/**
 * Sends a tracking URL: the device's advertising id is read in the background, then the callback
 * appends it and sends the request.
 */
public class AdTracker {
    /**
     * Not final, because the callback appends the id parameters before sending.
     */
    String url;
    final Context context;

    public AdTracker(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void send() {
        final TrackingSendCallback callback = new TrackingSendCallback(this);
        // load blocks, so it runs on a new thread, and the callback runs after it to read the id
        // just fetched.
        new Thread(() -> {
            DeviceInfo.load(context);
            callback.run();
        }).start();
    }
}
