/*
 * Each run resets and then refreshes the scheduler's target, in that order.
 */
package com.CYNEREN.SABAH;

final class DelayedRefreshRunnable implements Runnable {
	final RefreshScheduler owner;

	DelayedRefreshRunnable(RefreshScheduler scheduler) {
		owner = scheduler;
	}

	@Override
	public final void run() {
		owner.target.reset();
		owner.target.refresh();
	}
}
