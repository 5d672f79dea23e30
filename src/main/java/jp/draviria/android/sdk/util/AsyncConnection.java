/*
 * Runs requests one at a time off the UI thread. A subclass supplies doGet, doPost, doPut,
 * doDelete and onPostExecute, and the caller builds it and calls queue(). queue() appends it to a
 * static wait list that every instance shares. next() moves the head of that list into the static
 * running list and starts it on a new thread. run() picks the do-method by method, passes its
 * result to onPostExecute, then done() frees the slot and starts the next waiting request.
 */
package jp.draviria.android.sdk.util;

import org.apache.http.HttpEntity;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 非同期通信抽象クラス 
 *
 */
public abstract class AsyncConnection implements Runnable, APIRequest {
	/**
	 * HTTPメソッド種別
	 */
	public static enum Method { GET, POST, PUT, DELETE };
	
	/**
	 * 同時接続可能数
	 */
	private static final int MAX_CONN = 1;
	
	/**
	 * 実行中
	 */
	private static List<AsyncConnection> connecting = Collections.synchronizedList(new ArrayList<AsyncConnection>());
	
	/**
	 * 実行待ち
	 */
	private static List<AsyncConnection> queue = Collections.synchronizedList(new LinkedList<AsyncConnection>());

	protected Handler handler = null;
	protected Context context = null;
	protected String url = null;
    protected Method method;
    protected HttpEntity entity;
    protected Integer connTimeout;
    protected Integer soTimeout;
	
	/**
	 * Passes null for both timeouts.
	 */
	public AsyncConnection(Handler handler, Context context, String url, Method method, HttpEntity entity) {
		this(handler, context, url, method, entity, null, null);
	}

	public AsyncConnection(Handler handler, Context context, String url, Method method, HttpEntity entity, Integer connTimeout, Integer soTimeout) {
		this.context = context;
		this.url = url;
		this.entity = entity;
		this.handler = handler;
		this.method = method;
		this.connTimeout = connTimeout;
		this.soTimeout = soTimeout;
	}
	
	/**
	 * 次の処理に移る
	 */
	private static synchronized void next() {
		// Starts at most one queued request per call, in queue order, each on a fresh thread, and
		// none while another runs. The UI thread and a finishing worker may both call this.
		if (!queue.isEmpty() && connecting.isEmpty()) {
			AsyncConnection conn = queue.remove(0);
			connecting.add(conn);
			new Thread(conn).start();
		}
	}
	
	/**
	 * 処理終了
	 */
	protected void done() {
		connecting.remove(this);
		next();
	}
	
	/**
	 * 非同期通信を開始します。
	 * すでに非同期通信を実行するための接続数が埋まっている場合は、順番待ちに入ります。
	 */
	public void queue() {
		queue.add(this);
		
		// Starts at once only when nothing is running; otherwise the running request's done() will
		// reach this one in turn.
		if (connecting.size() <= 0)
			next();
	}

	public void run() {
		String result = null;
		
		switch (method) {
			case GET:
				result = doGet();
				break;
			case POST:
				result = doPost();
				break;
			case PUT:
				result = doPut();
				break;
			case DELETE:
				result = doDelete();
				break;
		}

		// onPostExecute runs on the worker thread and before done(), so the next queued request
		// does not start until it returns.
		onPostExecute(result);
		done();
	}
	
	abstract protected void onPostExecute(String result); 
}
