package com.CYNEREN.SABAH;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A panel a screen may slide in at its bottom: whether the device supports it, whether it shows
 * for a screen, its priority among panels and its handling of swipes.
 */
public abstract class BasePanel {
	protected abstract boolean isSupported();

	protected abstract boolean shouldShow(Activity activity, View view);

	protected abstract int getPriority();

	public abstract boolean handleTouch(Activity activity, ViewGroup bottomPanel,
			SwipeDirection direction);
}
