/*
 * A BasePanel that never applies: it reports itself unsupported, never asks to be shown, has
 * priority 0 and consumes no swipe.
 */
package com.CYNEREN.SABAH;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpPanel extends BasePanel {
	@Override
	protected final boolean isSupported() {
		return false;
	}

	@Override
	protected final boolean shouldShow(Activity paramActivity,
			View paramView) {
		return false;
	}

	@Override
	protected final int getPriority() {
		return 0;
	}

	@Override
	public final boolean handleTouch(Activity activity,
			ViewGroup paramBottomPanel, SwipeDirection direction) {
		return false;
	}
}
