package calbelia.mafamily.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码后的倒计时（60秒）：每秒在计时线程上回调一次剩余秒数，到 0 时停止
 */
public class TelPresenter {

	/** 倒计时秒数 */
	public static final int COUNT_DOWN_SECONDS = 60;

	public interface CallBack {
		/** 每秒一次（非 UI 线程），second 为剩余秒数 */
		void onProgress(int second);
	}

	private Timer timer;
	private volatile int second = 0;

	/**
	 * 开始（或重新开始）倒计时
	 */
	public synchronized void countDown(final CallBack callBack) {
		// Stop any running timer first, so a restart never leaves two tasks counting down the same
		// field.
		timerDispose();
		second = COUNT_DOWN_SECONDS;
		// This is a daemon thread, so the countdown doesn't keep the process alive; callbacks run
		// on it, not on the UI thread.
		timer = new Timer("TelPresenter", true);
		timer.schedule(new TimerTask() {
			private boolean started = false;

			@Override
			public void run() {
				// 第一次回调报告完整的秒数，之后每秒减一；两次回调之间 getSecond() 不变
				if (started) {
					second--;
				}
				started = true;
				int s = second;
				if (callBack != null) {
					callBack.onProgress(s);
				}
				// Reports 60, 59, ..., 0, which is 61 callbacks with the last about 60 s after
				// start; then the task cancels itself.
				if (s <= 0) {
					cancel();
				}
			}
		}, 0, 1000);
	}

	/**
	 * 剩余秒数
	 */
	public int getSecond() {
		return second;
	}

	/**
	 * 停止倒计时
	 */
	public synchronized void timerDispose() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
