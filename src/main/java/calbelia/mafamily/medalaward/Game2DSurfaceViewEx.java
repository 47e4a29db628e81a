package calbelia.mafamily.medalaward;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import com.mofind.android.base.L;

/**
 * 2D 游戏面板：SurfaceView 加一个绘图线程。
 * 绘图线程在 surface 创建时启动、销毁时结束；每一帧先执行 queueEvent 排队的事件，
 * 再（未暂停时）调用 onDrawFrame。帧率由 initFrameRate() 决定。
 * onSurfaceCreated / onSurfaceChanged / onSurfaceDestroy 都在绘图线程上调用，
 * 所以子类的精灵数据只在这一个线程上访问。
 */
public abstract class Game2DSurfaceViewEx extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "Game2DSurfaceViewEx";

	private final ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
	private final Object mLock = new Object();
	private SurfaceHolder mHolder;
	private RenderThread mRenderThread;
	private int mFrameRate = 20;
	private volatile boolean mPaused = false;

	public Game2DSurfaceViewEx(Context context) {
		super(context);
		init();
	}

	public Game2DSurfaceViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Called from this constructor before the subclass's field initialisers run, so
		// initFrameRate and doSubInit must not rely on those fields. A rate of 0 or less falls
		// back to 20.
		int rate = initFrameRate();
		mFrameRate = rate > 0 ? rate : 20;
		// 在 UI 线程上做子类的初始化（如创建 Handler）
		doSubInit();
	}

	/** 每秒帧数 */
	public abstract int initFrameRate();

	/** 构造时在 UI 线程调用一次 */
	public abstract void doSubInit();

	/** 绘图线程每帧调用 */
	public abstract void onDrawFrame(SurfaceHolder aHolder);

	public abstract void onSurfaceChanged(int width, int height);

	public abstract void onSurfaceCreated();

	public abstract void onSurfaceDestroy();

	/**
	 * 把事件交给绘图线程执行（按排队顺序）。线程未启动时事件保留，启动后执行。
	 */
	public void queueEvent(Runnable r) {
		if (r == null) {
			return;
		}
		// The queue has its own monitor, separate from mLock, so the UI thread can enqueue while
		// surfaceDestroyed waits on the join.
		synchronized (mEventQueue) {
			mEventQueue.add(r);
		}
	}

	/** 暂停画帧（排队事件照常执行） */
	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (mLock) {
			// Any thread left from an earlier surface is stopped and joined first, so at most one
			// render thread runs at a time.
			stopRenderThread();
			mRenderThread = new RenderThread(holder);
			mRenderThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
		// The size change reaches the subclass on the render thread, after onSurfaceCreated, in
		// queue order.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				onSurfaceChanged(width, height);
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 必须等绘图线程结束再返回，返回后 surface 不再可用
		synchronized (mLock) {
			stopRenderThread();
		}
	}

	private void stopRenderThread() {
		RenderThread t = mRenderThread;
		mRenderThread = null;
		if (t != null) {
			t.requestExit();
			boolean retry = true;
			// Keeps joining after an interrupt. Returning before the thread ends would let it draw
			// on a destroyed surface.
			while (retry) {
				try {
					t.join();
					retry = false;
				} catch (InterruptedException e) {
					L.e("maf", "error--", e);
				}
			}
		}
	}

	private void runQueuedEvents() {
		ArrayList<Runnable> events;
		synchronized (mEventQueue) {
			if (mEventQueue.isEmpty()) {
				return;
			}
			// 执行中新排的事件留到下一帧
			events = new ArrayList<Runnable>(mEventQueue);
			mEventQueue.clear();
		}
		// Events run outside the lock, so an event may call queueEvent without deadlocking.
		for (Runnable r : events) {
			r.run();
		}
	}

	private class RenderThread extends Thread {
		private final SurfaceHolder holder;
		private volatile boolean running = true;

		RenderThread(SurfaceHolder aHolder) {
			super(TAG);
			holder = aHolder;
		}

		void requestExit() {
			running = false;
			interrupt();
		}

		@Override
		public void run() {
			try {
				onSurfaceCreated();
				// Example: 20 fps gives 50 ms per frame, so a frame that takes 30 ms sleeps for 20
				// ms.
				long frameTime = 1000L / mFrameRate;
				while (running) {
					long start = SystemClock.uptimeMillis();
					runQueuedEvents();
					// Checked again so that an exit requested while events were running skips the
					// draw.
					if (!running) {
						break;
					}
					if (!mPaused) {
						onDrawFrame(holder);
					}
					long wait = frameTime - (SystemClock.uptimeMillis() - start);
					// An overrunning frame does not sleep and the next one starts at once; lost
					// time is not made up.
					if (wait > 0) {
						try {
							sleep(wait);
						} catch (InterruptedException e) {
							// requestExit
						}
					}
				}
			} catch (RuntimeException e) {
				// A RuntimeException from any callback ends the thread here, and onSurfaceDestroy
				// still runs in finally.
				L.e("maf", "error--", e);
			} finally {
				try {
					onSurfaceDestroy();
				} catch (RuntimeException e) {
					L.e("maf", "error--", e);
				}
				// 未执行的事件属于已销毁的 surface 上的精灵，丢弃
				synchronized (mEventQueue) {
					mEventQueue.clear();
				}
			}
		}
	}
}
