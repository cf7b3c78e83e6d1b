/*
 * start posts the first run one interval later, each run reposts itself while started, and stop
 * clears the flag and drops the pending post.
 */
package com.mivorio.dev449259.app409722;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its Runnable on the main thread every half second while started.
 */
final class ProgressTimer implements Runnable {
	private static final long INTERVAL = 500L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private boolean started;

	ProgressTimer(Runnable task) {
		this.task = task;
	}

	final void start() {
		// The flag keeps a second start from posting a second chain.
		if (!started) {
			started = true;
			handler.postDelayed(this, INTERVAL);
		}
	}

	final void stop() {
		started = false;
		handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		if (started) {
			task.run();
			handler.postDelayed(this, INTERVAL);
		}
	}
}
