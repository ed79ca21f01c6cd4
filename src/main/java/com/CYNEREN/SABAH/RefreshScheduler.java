package com.CYNEREN.SABAH;

import android.os.Handler;

/**
 * Refreshes a target after a delay; scheduling again before it runs moves the refresh later.
 */
final class RefreshScheduler {
	interface Target {
		void reset();

		void refresh();
	}

	final Target target;
	private final Handler handler = new Handler();
	private final Runnable refresh = new DelayedRefreshRunnable(this);

	RefreshScheduler(Target target) {
		this.target = target;
	}

	void schedule(long delayMillis) {
		handler.removeCallbacks(refresh);
		handler.postDelayed(refresh, delayMillis);
	}
}
