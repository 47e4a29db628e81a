/*
 * Background timer that checks every 100 ms and, after runtime + 1 checks, sends message what to
 * the handler once; an interrupt before then ends the loop at its next check without sending
 * anything.
 */
package calbelia.mafamily.utils;

import android.os.Handler;
import android.os.SystemClock;

public class OptionThread   extends Thread{
	private Handler handler;
	private int what, runtime;
	
	public OptionThread(int what, int runtime, Handler handler) {
		super();
		this.what = what;
		this.runtime = runtime;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		int count = 0;
		while (true) {
			if (Thread.interrupted())
				break;
			SystemClock.sleep(100);
			if (++count > runtime) {
				if (handler != null)
					handler.obtainMessage(what).sendToTarget();
				break;
			}
		}
	}
}
