package com.CYNEREN.SABAH;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its callback on the main thread every half second between start() and stop(); the screens
 * use it to blink the elapsed time while playback is paused.
 */
final class ProgressTicker implements Runnable {
	private static final long INTERVAL = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable callback;

	ProgressTicker(Runnable callback) {
		this.callback = callback;
	}

	void start() {
		handler.removeCallbacks(this);
		handler.postDelayed(this, INTERVAL);
	}

	void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		callback.run();
		handler.postDelayed(this, INTERVAL);
	}
}
