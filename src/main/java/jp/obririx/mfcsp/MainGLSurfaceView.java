/*
 * Draws the game by passing GLSurfaceView renderer callbacks to the native engine while holding a
 * lock on Native.class. Each frame clears the screen and then takes one of three paths. The first
 * frame initializes native with the view size. A pending quit tells native to terminate and
 * finishes the activity on the main thread. Otherwise it flushes the queued callbacks and runs the
 * native main loop. Frames are drawn on demand and the EGL context is kept across pauses, and
 * touches are queued instead of being sent straight to native.
 */
package jp.obririx.mfcsp;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.obririx.mfcsp.proxy.CallbackQueue;
import jp.obririx.mfcsp.proxy.Native;

public class MainGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	static String logTag = "mfcsp/MainGLSurfaceView";
	/**
	 * Set on the GL thread at the first frame; MainActivity reads it from the UI thread.
	 */
	private boolean surfaceReady;
	private boolean exiting;
	private boolean quitRequested;
	private Handler mainHandler;
	public int offsetX;
	public int offsetY;
	/**
	 * While positive, each frame decrements it instead of running the main loop.
	 */
	int skipFrames;
	int debugFlags;
	TextView debugText;

	//constructor

	public MainGLSurfaceView(Context context) {
		super(context);
		initView();
	}

	public MainGLSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		initView();
	}

	private void initView() {
		getHolder();
		setEGLWindowSurfaceFactory(new GLWindowSurfaceFactory(this));
		try {
			Looper mainLooper = Looper.getMainLooper();
			this.mainHandler = new Handler(mainLooper);
			setRenderer(this);
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			setPreserveEGLContextOnPause(true);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		this.surfaceReady = false;
		this.exiting = false;
		this.quitRequested = false;
		this.skipFrames = 0;

		DebugViewSetupRunnable r = new DebugViewSetupRunnable(this);
		// Posted to the main looper, so the debug view setup runs on the UI thread after
		// construction.
		this.mainHandler.post(r);
	}

	public final boolean isSurfaceReady() {
		return this.surfaceReady;
	}

	public final boolean isExiting() {
		return this.exiting;
	}

	public final void requestQuit() {
		this.quitRequested = true;
	}

	public final boolean isQuitRequested() {
		return this.quitRequested;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT |
		           GL10.GL_DEPTH_BUFFER_BIT);

		if (this.surfaceReady == false) {
			this.surfaceReady = true;
			int left = 0;
			int top = 0;
			int width = getWidth();
			int height = getHeight();
			synchronized (Native.class) {
				Native.initWithFrame(left, top, width, height);
			}
		} else if (this.quitRequested) {
			this.quitRequested = false;
			Activity activity = (Activity) getContext();
			// If the activity is already finishing, the quit flag is only cleared.
			if (!activity.isFinishing()) {
				synchronized (Native.class) {
					Native.applicationWillTerminate();
				}
				this.exiting = true;
				FinishActivityRunnable runnable = new FinishActivityRunnable(this, activity);
				this.mainHandler.post(runnable);
			}
		} else if (!this.exiting) {
			// 待機フレームが残っている間はメインループを呼ばない
			if (this.skipFrames > 0) {
				this.skipFrames -= 1;
			} else {
				synchronized (Native.class) {
					CallbackQueue.flush();
					Native.mainloop();
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Fits a 1136x640 frame into the available space without changing its aspect ratio.
		// Example: for 1920x1080 the ratios are 1.6901 and 1.6875, so the size is 1917x1080,
		// offsetX is round(0.0026*1136) = 3 and offsetY is 0.
		float widthRatio = widthSize / 1136.0F;
		float heightRatio = heightSize / 640.0F;
		float ratio = Math.min(widthRatio, heightRatio);
		int adjustedWidth = Math.round(1136.0F * ratio);
		int adjustedHeight = Math.round(640.0F * ratio);
		if (adjustedHeight > heightSize) {
			adjustedHeight = heightSize;
		}
		if (adjustedWidth > widthSize) {
			adjustedWidth = widthSize;
		}
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(adjustedWidth, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(adjustedHeight, MeasureSpec.UNSPECIFIED));
		this.offsetX = Math.round((widthRatio - ratio) * 1136.0F);
		if (this.offsetX < 0) {
			this.offsetX = 0;
		}
		this.offsetY = Math.round((heightRatio - ratio) * 640.0F);
		if (this.offsetY < 0) {
			this.offsetY = 0;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		synchronized (Native.class) {
			// Uses the view's measured size from getWidth and getHeight, not the callback's width
			// and height.
			Native.onSurfaceChanged(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		synchronized (Native.class) {
			Native.onSurfaceCreated();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		int phase;
		// getAction keeps the pointer-index bits, so multi-touch actions fall into the default
		// case.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			phase = CallbackQueue.STATE_IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			phase = CallbackQueue.STATE_ACTIVE;
			break;
		default:
			phase = CallbackQueue.STATE_PAUSED;
			break;
		}
		CallbackQueue.enqueueTap(x, y, phase);
		return true;
	}
}
