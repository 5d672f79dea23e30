/*
 * Each instance serves one request on its own background thread. start or startPost records the
 * target and launches run, which retries request until one attempt completes, then posts a result
 * Runnable to CallbackQueue. The volatile fields cancelled and connection are shared with cancel,
 * which can be called from another thread to stop the loop and disconnect the live connection.
 */
package jp.obririx.mfcsp.proxy;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.obririx.mfcsp.MfcspUtils;

/**
 * One HTTP request of the engine's, run in the background. Its answer reaches native through
 * CallbackQueue: didReceiveResponse(status), didReceiveData(body), connectionDidFinishLoading(), or
 * didFailWithError when no answer came after the retries. A cancelled request reports nothing.
 */
final class HttpRequest implements Runnable {
    /** エラーコード(接続できない、タイムアウトなど) */
    static final int ERROR_CONNECTION = -1;

    private final Context context;
    private String url;
    private byte[] body;
    private int timeoutMs;
    private int retryCount;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    HttpRequest(Context context) {
        this.context = context;
    }

    /** GETを開始する
     * @param timeout タイムアウト(秒)
     * @param retry 失敗したときにやり直す回数 */
    final boolean start(String url, int timeout, int retry, int id) {
        return begin(url, null, timeout, retry);
    }

    /** POSTを開始する */
    final boolean startPost(String url, byte[] body, int id) {
        // A POST gets timeout 0 and no retries. For HttpURLConnection a timeout of 0 means no
        // limit, and run makes exactly one attempt.
        return begin(url, body, 0, 0);
    }

    private boolean begin(String url, byte[] body, int timeout, int retry) {
        if (url == null) {
            return false;
        }
        this.url = url;
        this.body = body;
        // Seconds become milliseconds: a timeout of 15 gives 15000 ms for both the connect timeout
        // and the read timeout.
        this.timeoutMs = timeout * 1000;
        this.retryCount = retry;
        new Thread(this).start();
        return true;
    }

    final void cancel() {
        cancelled = true;
        // The connection is copied into a local so the null check and disconnect act on the same
        // object. Disconnecting can make a blocking connect or read in request throw IOException,
        // which run then does not report because cancelled is set.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        IOException failure = null;
        // A request makes up to retryCount + 1 attempts, so retry 2 runs request up to three
        // times; the loop also stops before the next attempt once cancelled is set.
        for (int attempt = 0; attempt <= retryCount && !cancelled; attempt++) {
            try {
                request();
                return;
            } catch (IOException e) {
                failure = e;
            }
        }
        // failure holds the last attempt's exception. A cancel that comes before the first attempt
        // reports nothing, because this check also fails.
        if (!cancelled) {
            CallbackQueue.enqueue(new Failed(String.valueOf(failure)));
        }
    }

    private void request() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        try {
            c.setConnectTimeout(timeoutMs);
            c.setReadTimeout(timeoutMs);
            c.setRequestProperty("User-Agent", context.getPackageName());
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = c.getResponseCode();
            // A status of 400 or above still counts as an answer: its body is read from the error
            // stream and sent as Received, with no retry. A null stream gives an empty body.
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            byte[] data = in == null ? new byte[0] : MfcspUtils.readAllBytes(in);
            // A null from MfcspUtils.readAllBytes becomes an IOException, so the attempt counts as
            // failed and may be retried.
            if (data == null) {
                throw new IOException("read failed: " + url);
            }
            if (!cancelled) {
                CallbackQueue.enqueue(new Received(status, data));
            }
        } finally {
            // Each attempt disconnects its own connection, whether it succeeded or threw.
            c.disconnect();
        }
    }

    /** 応答(ステータス、データ、完了)をnativeへ返す */
    private static final class Received implements Runnable {
        private final int status;
        private final byte[] data;

        Received(int status, byte[] data) {
            this.status = status;
            this.data = data;
        }

        @Override
        public final void run() {
            Native.didReceiveResponse(status);
            Native.didReceiveData(data);
            Native.connectionDidFinishLoading();
        }
    }

    /** 失敗をnativeへ返す */
    private static final class Failed implements Runnable {
        private final String message;

        Failed(String message) {
            this.message = message;
        }

        @Override
        public final void run() {
            Native.didFailWithError(ERROR_CONNECTION, message);
        }
    }
}
