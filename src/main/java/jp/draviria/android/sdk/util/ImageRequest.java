/*
 * Downloads an image or raw bytes on a background thread and reports the result to a Handler. The
 * static getImage and getBinary helpers build the URL with ConnectionUtils.makeURL, create a
 * request and queue it. Up to MAX_CONN requests run at once, and the wait and running lists are
 * static, so every instance shares them. run() fetches by type, then onPostExecute sends what=0
 * with a Bitmap or byte[] on success, or what=3 with null on failure. Finally done() frees the
 * slot and starts the next waiting request.
 */
package jp.draviria.android.sdk.util;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.draviria.android.sdk.Kiwi;

public class ImageRequest implements Runnable {
	public static enum Type { IMAGE, BINARY };

	/**
	 * Checked by queue() and next(): with three downloads running, a fourth waits in queue until
	 * one of them calls done().
	 */
	private static final int MAX_CONN = 3;
	
	private static List<ImageRequest> connecting = Collections.synchronizedList(new ArrayList<ImageRequest>());
	private static List<ImageRequest> queue = Collections.synchronizedList(new LinkedList<ImageRequest>());

	protected Handler handler = null;
	protected Context context = null;
	protected String url = null;
    protected Type type = Type.IMAGE;
    protected HttpEntity entity;
    protected Integer connTimeout;
    protected Integer soTimeout;
	
	public ImageRequest(Handler handler, Context context, String url, Type type, HttpEntity entity) {
		this(handler, context, url, type, entity, null, null);
	}

	public ImageRequest(Handler handler, Context context, String url, Type type, HttpEntity entity, Integer connTimeout, Integer soTimeout) {
		this.context = context;
		this.url = url;
		this.entity = entity;
		this.handler = handler;
		this.type = type;
		this.connTimeout = connTimeout;
		this.soTimeout = soTimeout;
	}

	/**
	 * Always a GET with no body (entity is null); params go into the URL through makeURL.
	 */
	public static void getBinary(Handler handler, Context context, String url, Integer connTimeout, Integer soTimeout, NameValuePair... params) {
		ImageRequest conn = new ImageRequest(handler, context, ConnectionUtils.makeURL(url, false, params).toString(), Type.BINARY, null, connTimeout, soTimeout);
		conn.queue();
	}

	public static void getBinary(Handler handler, Context context, String url, NameValuePair... params) {
		getBinary(handler, context, url, null, null, params);
	}

	public static void getImage(Handler handler, Context context, String url, Integer connTimeout, Integer soTimeout, NameValuePair... params) {
		ImageRequest conn = new ImageRequest(handler, context, ConnectionUtils.makeURL(url, false, params).toString(), Type.IMAGE, null, connTimeout, soTimeout);
		conn.queue();
	}

	public static void getImage(Handler handler, Context context, String url, NameValuePair... params) {
		getImage(handler, context, url, null, null, params);
	}

	/**
	 * Does nothing when no handler was given, so a request can also run without reporting.
	 */
	private void handleMessage(int what, Object obj) {
		if (this.handler != null) {
			Message message = Message.obtain(this.handler, what, obj);
			this.handler.sendMessage(message);
		}
	}

	private static synchronized void next() {
		// Starts one queued request per call, in queue order, while fewer than MAX_CONN run. The
		// UI thread and finishing workers may call this at once.
		if (!queue.isEmpty() && connecting.size() < MAX_CONN) {
			ImageRequest conn = queue.remove(0);
			connecting.add(conn);
			new Thread(conn).start();
		}
	}
	
	/**
	 * Any exception from ConnectionUtils.getBinary is logged and becomes null, which onPostExecute
	 * reports as what=3.
	 */
	public Object doGetBinary() {
		byte[] result = null;
		
		try {
			result = ConnectionUtils.getBinary(context, url, connTimeout, soTimeout);
		} catch (Exception e) {
			Kiwi.error("URL: " + url, e);
		}
		
		return result;
	}

	/**
	 * As with doGetBinary, any exception is logged and turns into a null result.
	 */
	public Object doGetImage() {
		Bitmap result = null;
		
		try {
			result = ConnectionUtils.getImage(context, url, connTimeout, soTimeout);
		} catch (Exception e) {
			Kiwi.error("URL: " + url, e);
		}
		
		return result;
	}

	protected void done() {
		connecting.remove(this);
		next();
	}
	
	protected void onPostExecute(Object result) {
		if (result == null)
			handleMessage(3, result);
		else
			handleMessage(0, result);
	}
	
	public void queue() {
		queue.add(this);
		
		// next() starts the head of the queue, which is this request only if no others were
		// already waiting.
		if (connecting.size() < MAX_CONN)
			next();
	}
	
	public void run() {
		Object result = null;
		
		switch (type) {
			case IMAGE:
				result = doGetImage();
				break;
			case BINARY:
				result = doGetBinary();
				break;
		}

		// The result is sent before done(), so a handler sees each result before the freed slot is
		// reused.
		onPostExecute(result);
		done();
	}
}
