/*
 * Runs on AsyncTask's background thread and sends each given URL in turn as a GET request, with
 * the app's package name as the user agent.
 */
package jp.co.galterix.android;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sends each tracking URL as a GET; the answer's status is its result, -1 when it failed. */
public class TrackingRequestTask extends AsyncTask<String, Void, Integer> {
    private final Context context;

    public TrackingRequestTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... urls) {
        // The status is overwritten for each URL, so the result reflects only the last URL. With
        // no URLs it stays -1.
        int status = -1;
        for (String url : urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", context.getPackageName());
                // getResponseCode is what actually performs the request; the body is never read.
                status = connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                status = -1;
            }
        }
        return status;
    }
}
