/*
 * Wraps a task so that running it from any thread re-posts the task to the MovieView's activity UI
 * thread.
 */
package jp.valdelix.sdk.common.video;

final class UiThreadRunner implements Runnable {
	private MovieView videoView;
	private Runnable task;

	/**
	 * コンストラクタ.
	 * 
	 * @param videoView 動画を表示するビュー
	 * @param task 実行タスク
	 */
	UiThreadRunner(final MovieView videoView, Runnable task) {
		super();
		this.videoView = videoView;
		this.task = task;
	}

	@Override
	public final void run() {
		videoView.activity.runOnUiThread(this.task);
	}
}
