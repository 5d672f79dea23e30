/*
 * Polls the server at a fixed interval for the mesg_info count from Kiwi.getMypageInfo and tells a
 * Handler when it changes. start and stop are synchronized on the class and work on one shared
 * instance. start schedules a repeating task on a single-thread executor unless one is already
 * scheduled. stop cancels the task, clears the context and shuts the executor down, and start
 * makes a new executor next time. The context is held weakly, so polling does not keep it alive.
 */
package jp.draviria.android.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.draviria.android.sdk.Kiwi;

import org.json.JSONObject;

public class MinimailChecker {
	static final MinimailChecker instance = new MinimailChecker();
	
	WeakReference<Context> context;
	/**
	 * Last count seen; it starts at 0, so the first poll with a positive count reports a rise.
	 */
	int mesg_info = 0;
	
	ScheduledExecutorService srv = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> future = null;

	private MinimailChecker() {
	}
	
	public synchronized static void start(final Context context, final Handler handler, long duration) {
		// Replaced even while running, so a later start gives the running task a newer context but
		// keeps its first handler and interval.
		instance.context = new WeakReference<Context>(context);

		if (instance.future != null) {
			Kiwi.debug("MinimailChecker is running.");
		} else {
			if (instance.srv.isShutdown())
				instance.srv = Executors.newSingleThreadScheduledExecutor();

			Kiwi.debug("MinimailChecker start.");
			// The first check runs at once (delay 0), then every duration milliseconds.
			instance.future = instance.srv.scheduleAtFixedRate(new Runnable() {
				public void run() {
					try {
						Context ctx = instance.context.get();

						// If the context has been collected, polling is stopped after 60 more
						// seconds rather than right away, unless a start has given a new one.
						if (ctx == null) {
							Kiwi.error("MinimailChecker context is null.");
							instance.srv.schedule(new Runnable() {
								public void run() {
									if (instance.context.get() == null) stop();
								}
							}, 60, TimeUnit.SECONDS);
						} else {
							Kiwi.debug("MinimailChecker checking.");
							Kiwi api = new Kiwi(ctx);
							JSONObject json = api.getMypageInfo(null, null);

							// Sends what=0 with arg1 +1 if the count rose or -1 if it fell, and
							// obj the new count as a string; an unchanged count sends nothing.
							// E.g. going from 2 to 5 sends arg1 1 with "5".
							if (instance.mesg_info < Integer.parseInt(json.getString("mesg_info"))) {
								instance.mesg_info = Integer.parseInt(json.getString("mesg_info"));
								Message message = Message.obtain(handler, 0, 1, 0, json.getString("mesg_info"));
								handler.sendMessage(message);
							} else if (instance.mesg_info > Integer.parseInt(json.getString("mesg_info"))) {
								instance.mesg_info = Integer.parseInt(json.getString("mesg_info"));
								Message message = Message.obtain(handler, 0, -1, 0, json.getString("mesg_info"));
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						// Any failure in a poll, such as a non-numeric mesg_info, is logged and
						// swallowed; an exception escaping the run would stop all later fixed-rate
						// runs.
						Kiwi.error(e);
					}
				}
			}, 0, duration, TimeUnit.MILLISECONDS);
		}
	}
	
	public synchronized static void stop() {
		try {
			if (instance.future != null) {
				// cancel(true) may interrupt a poll that is in progress.
				if (!instance.future.isCancelled())
					instance.future.cancel(true);
	
				instance.future = null;
			}

			instance.context.clear();

			if (!instance.srv.isShutdown())
				instance.srv.shutdownNow();

			Kiwi.debug("MinimailChecker stop.");
		} catch (Exception e) {
		}
	}
}
