/*
 * Sends one HTTP request and reports its outcome as events through JavaUtilEvent rather than by
 * return value. connect() cancels any earlier request, builds an HttpThread, and either runs it on
 * the caller's thread once or runs it on a new background thread, repeating it after failures.
 * HttpThread.run() sends a GET when there is no body and a POST with an octet-stream body
 * otherwise, then pushes a response-code event followed by either received data and a finish
 * event, or an error event. The singleton's http_thread_ is shared between connect(), cancel() and
 * the background loop, which stops retrying once that field no longer points at its own request.
 */
package jp.jalletia.rmc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class JavaUtilHttp {

	static final String TAG = JavaUtilHttp.class.getSimpleName();

	public static JavaUtilHttp getInstance() {
		return instance_;
	}
	/**
	 * Disconnecting the live connection makes a blocked read in run() fail, so that run ends with
	 * an error event. Clearing http_thread_ makes the background loop's identity check fail, so no
	 * further retry starts.
	 */
	public void cancel() {
		if (http_thread_ != null) {
			http_thread_.cancel();
			http_thread_ = null;
		}
		if (async_thread_ != null) {
			async_thread_ = null;
		}
	}
	/**
	 * A null post_data selects GET and a non-null one selects POST. With sync true the request
	 * runs once on the caller's thread with no retries. time_out_sec applies to both the connect
	 * and the read timeout.
	 */
	public void connect(
			final String url,
			final byte[] post_data,
			final int time_out_sec,
			boolean sync) {
		cancel();

		http_thread_ = new HttpThread(url, post_data, time_out_sec);
		// The local copy lets the background loop test whether this request is still the current
		// one after cancel() or a newer connect() replaces the field.
		final HttpThread request = http_thread_;

		retry_count = 0;
		// With RETRY_MAX at 3, a request that keeps failing runs 4 times: retry_count is tested at
		// 0, 1 and 2 and passes, then fails at 3.
		if (!sync) {
			new Thread(
					new Runnable() {
						public void run() {
							JavaUtil.trace(TAG, "async_start");

							// The request runs once and is retried up to RETRY_MAX times while it
							// fails and is not cancelled. Each run pushes its own result events.
							do {
								if (retry_count > 0)
									JavaUtil.trace(TAG, "retry:" +
										retry_count + " max:" + RETRY_MAX);
								request.run();
							} while (!request.succeeded && http_thread_ == request && retry_count++ < RETRY_MAX);

							JavaUtil.trace(TAG, "async_end");
						}
					}
			).start();
		}
		else {
			http_thread_.run();
		}
	}

	static class HttpThread extends Thread {
		public HttpThread(String url, byte[] post_data, int time_out_sec) {
			// For example, 30 seconds becomes 30000 ms, and the same value is used for the read
			// timeout.
			CONNECT_TIME_OUT_MS = time_out_sec * 1000;
			READ_TIME_OUT_MS = CONNECT_TIME_OUT_MS;
			url_ = url;
			http_con_ = null;
			if (post_data != null) {
				// The body is copied, so changes the caller makes to its array after connect() do
				// not reach the request.
				post_data_ = new byte[post_data.length];
				System.arraycopy(post_data, 0, post_data_, 0, post_data_.length);
			} else {
				post_data_ = null;
			}
		}
		public synchronized void cancel() {
			if (http_con_ != null) {
				http_con_.disconnect();
				try {
					join(100);
				} catch (java.lang.InterruptedException ex) {}
				http_con_ = null;
			}
		}
		@Override
		public void run() {
			// succeeded is not cleared here, so across retries of one HttpThread it stays false
			// until some run succeeds.
			http_con_ = null;
			OutputStream os = null;
			InputStream is = null;
			try {
				URL url = new URL(url_);
				http_con_ = (HttpURLConnection) url.openConnection();
				http_con_.setConnectTimeout(CONNECT_TIME_OUT_MS);
				http_con_.setReadTimeout(READ_TIME_OUT_MS);

				JavaUtil.trace(TAG, "URL:" + url_);

				if (post_data_ == null) {
					JavaUtil.trace(TAG, "Request Method:GET");
					http_con_.setRequestMethod("GET");
					http_con_.setDoOutput(false);
					http_con_.setDoInput(true);
				} else {
					JavaUtil.trace(TAG, "Request Method:POST");
					http_con_.setRequestMethod("POST");
					// The body is written before connect(); obtaining the output stream already
					// opens the connection, so the later connect() call has no further effect.
					http_con_.setRequestProperty("Content-Length", Integer.toString(post_data_.length));
					http_con_.setRequestProperty("content-type", "application/octet-stream");
					http_con_.setDoOutput(true);
					http_con_.setDoInput (true);

					os = http_con_.getOutputStream();
					os.write(post_data_);
					os.flush();
					os.close();
				}
				http_con_.connect();

				// The response-code event is pushed for every response that arrives, before any
				// data, finish or error event.
				int res_code = http_con_.getResponseCode();
				int res_len = http_con_.getContentLength();
				JavaUtilEvent.pushHttpResponce(res_code);
				JavaUtil.trace(TAG, "Responce Code:" + res_code);
				JavaUtil.trace(TAG, "Content Encoding:" + http_con_.getContentEncoding());
				JavaUtil.trace(TAG, "Content Type:" + http_con_.getContentType());
				JavaUtil.trace(TAG, "Content Length:" + res_len);
				if (res_code == HttpURLConnection.HTTP_OK) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					int c = 0;
					int size = 0;
					byte[] bytes = new byte[4096];
					is = http_con_.getInputStream();
					while ((c = is.read(bytes, 0, bytes.length)) != -1) {
						baos.write(bytes, 0, c);
						size += c;
					}
					// A positive Content-Length must match the bytes actually read. For example,
					// header 1200 with 1200 bytes read succeeds, while 1100 bytes read gives a
					// "DataSize" error. When the length is unknown (-1) or 0, whatever arrived is
					// delivered as success.
					if (res_len > 0) {
						JavaUtil.trace(TAG, "Receive data:" + baos.toByteArray());
						if (size == res_len) {
							JavaUtilEvent.pushHttpReceiveData(baos.toByteArray());
							JavaUtilEvent.pushHttpFinish();
							succeeded = true;
						}
						else
							JavaUtilEvent.pushHttpError("DataSize", "通信エラーが発生しました。");
					}
					else {
						JavaUtilEvent.pushHttpReceiveData(baos.toByteArray());
						JavaUtilEvent.pushHttpFinish();
						succeeded = true;
					}
				} else {
					JavaUtilEvent.pushHttpError(
							String.format("%d", res_code),
							String.format("通信エラーが発生しました。\n(responce code:%d, length=%d)", res_code, res_len));
				}
			} catch (UnknownHostException ex) {
				ex.printStackTrace();
				// A host lookup failure gets a different error code when
				// JavaUtil.isNetworkActive() returns 0, so callers can tell this case from a plain
				// unknown host.
				if(JavaUtil.isNetworkActive()==0) {
					JavaUtilEvent.pushHttpError("UnknownHost-NotNetWorkActive", "通信エラーが発生しました。");
				}
				else {
					JavaUtilEvent.pushHttpError("UnknownHost", "通信エラーが発生しました。");
				}
			} catch (SocketTimeoutException ex) {
				ex.printStackTrace();
				JavaUtilEvent.pushHttpError("Timeout", "タイムアウトしました。");
			} catch (Exception ex) {
				ex.printStackTrace();
				JavaUtilEvent.pushHttpError("etc.", "通信エラーが発生しました。");
			} finally {
				// The connection is released on every path, including failures and cancellation,
				// and the field is cleared so cancel() finds nothing left to disconnect.
				if (http_con_ != null) {
					http_con_.disconnect();
					http_con_ = null;
				}
				if (os != null) {
					try {
						os.close();
					} catch (Exception e){}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e){}
				}
				JavaUtil.trace(TAG, "thread_end");
			}
		}

		private final int CONNECT_TIME_OUT_MS;
		private final int READ_TIME_OUT_MS;

		private final String url_;
		private final byte[] post_data_;

		private HttpURLConnection http_con_;
		volatile boolean succeeded;
	}

	private static JavaUtilHttp instance_ = new JavaUtilHttp();
	private JavaUtilHttp() {}

	private int retry_count = 0;
	private final int RETRY_MAX = 3;
	Thread async_thread_;
	volatile HttpThread http_thread_;
}
