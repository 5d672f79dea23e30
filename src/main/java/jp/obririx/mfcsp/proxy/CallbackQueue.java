package jp.obririx.mfcsp.proxy;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs queued tasks on the thread that calls flush, in enqueue order. Tasks added during a flush
 * wait for the next one.
 */
public abstract class CallbackQueue {
	public static int STATE_IDLE = 0;
	public static int STATE_ACTIVE = 1;
	public static int STATE_PAUSED = 2;

	private static List<Runnable> pendingTasks = Collections
			.synchronizedList(new LinkedList<Runnable>());
	private static List<Runnable> deferredTasks = Collections
			.synchronizedList(new LinkedList<Runnable>());
	private static List<Runnable> tapEvents = Collections
			.synchronizedList(new LinkedList<Runnable>());

	private static boolean flushing = false;

	public static void enqueueBackToggle() {
		enqueue(new EnableBackToggle());
	}

	/**
	 * The tap is also kept in tapEvents until flush removes it just before running it.
	 */
	public static void enqueueTap(float x, float y, int touchId) {
		final TapEvent event = new TapEvent(touchId, x, y);
		enqueue(event);
		tapEvents.add(event);
	}

	public static void enqueue(final Runnable runnable) {
		// The flag is read and the task added under the deferred list's lock, which flush holds
		// while it ends, so no task is left behind in the deferred list.
		synchronized (deferredTasks) {
			if (flushing) {
				deferredTasks.add(runnable);
			} else {
				pendingTasks.add(runnable);
			}
		}
	}

	/**
	 * Class-level lock, so two flushes never overlap.
	 */
	public static synchronized void flush() {
		flushing = true;
		// Re-enqueues during this loop go to deferredTasks, so the loop always ends.
		// EnableBackToggle's DisableBackToggle therefore runs one flush later.
		while (!pendingTasks.isEmpty()) {
			final Runnable runnable = pendingTasks.remove(0);
			tapEvents.remove(runnable);
			runnable.run();
		}
		// 実行中に追加されたタスクは次回の flush で実行する
		synchronized (deferredTasks) {
			while (!deferredTasks.isEmpty()) {
				final Runnable runnable = deferredTasks.remove(0);
				pendingTasks.add(runnable);
			}
			flushing = false;
		}
	}
}
