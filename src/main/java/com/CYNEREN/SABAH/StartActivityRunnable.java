/*
 * Delays context.startActivity(intent) until run is called, for example after posting to a
 * Handler; both values are fixed at construction.
 */
package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
	private final Context context;
	private final Intent intent;

	public StartActivityRunnable(Context c, Intent i) {
		context = c;
		intent = i;
	}

	@Override
	public final void run() {
		context.startActivity(intent);
	}
}
