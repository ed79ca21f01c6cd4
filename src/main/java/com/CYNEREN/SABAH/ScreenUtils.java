/*
 * Reports whether the display counts as small. Metrics come from the window of an Activity, or
 * from the resources of any other context.
 */
package com.CYNEREN.SABAH;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {
	// A screen counts as small when its height is at most 500 pixels.
	public static boolean isSmallScreen(Context c) {
		boolean result = true;

		DisplayMetrics metrics = new DisplayMetrics();
		if (c != null) {
			if ((c instanceof Activity)) {
				((Activity) c).getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
			} else {
				Resources res = c.getResources();
				metrics = new DisplayMetrics();
				if (res != null) {
					metrics = res.getDisplayMetrics();
				}
			}
		}
		// A null context gives false; for example, a height of 480 gives true and 854 gives false.
		if ((c == null) || (metrics == null) || (metrics.heightPixels > 500))
			result = false;
		return result;
	}
}
