/*
 * Turns an HTTP response into its body bytes for HttpRequestTask's binary path, rejecting any
 * status other than 200.
 */
package jp.valdelix.sdk.common.login;

import jp.valdelix.sdk.common.cache.SdkLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

final class ByteResponseHandler implements ResponseHandler<byte[]> {

	private HttpRequestTask task;

	ByteResponseHandler(HttpRequestTask httpRequestTask) {
		this.task = httpRequestTask;
	}

	/**
	 * A 404 ends as HttpResponseException(404, reason phrase). A null response or any other
	 * exception, such as a read failure, is logged with the task's URI and rethrown as status 500
	 * with "response is null". Failures while reading therefore reach run as an
	 * HttpResponseException, which run passes to notifyFailure.
	 */
	private byte[] readBytes(HttpResponse response) throws HttpResponseException {
		byte[] bytes = null;
		try {
		    if (response == null) {
		        throw new HttpResponseException(500, "response is null");
		    }
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
				throw new HttpResponseException(statusLine.getStatusCode(),
						statusLine.getReasonPhrase());
			}
			bytes = EntityUtils.toByteArray(response.getEntity());
		} catch (Exception e) {
			SdkLog.logWithCaller("ValdelixHttpRequest.run: "
					+ task.request.getURI().toString());
			SdkLog.logException(e);
			if (e instanceof HttpResponseException) throw (HttpResponseException) e;
			throw new HttpResponseException(500, "response is null");
		}

		return bytes;

	}

	@Override
	public byte[] handleResponse(HttpResponse response) throws HttpResponseException {
		return readBytes(response);

	}

}
