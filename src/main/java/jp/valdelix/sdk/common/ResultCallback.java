package jp.valdelix.sdk.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Listener of an ad shown in its own activity: when the ad closes, the activity returns a result
 * that reports the close (ignoreClose false) to the listener registered under its request code.
 */
public class ResultCallback implements ValdelixListener {
    private final Activity activity;
    private final int requestCode;

    public ResultCallback(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClosed() {
        // ignoreClose false makes CallbackRegistry.dispatch call the listener's onClosed.
        Intent result = new Intent().putExtra("ignoreClose", false).putExtra("requestCode", requestCode);
        // The result must be set before finish for the caller's onActivityResult to receive it.
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
