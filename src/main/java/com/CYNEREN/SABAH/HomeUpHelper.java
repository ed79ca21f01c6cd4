package com.CYNEREN.SABAH;

import android.app.Activity;

/**
 * Decides whether a screen shows home as up.
 */
final class HomeUpHelper {
    /**
     * True when the screen was opened from the parent screen (the launcher's list) and so lies
     * above it in its task: home then goes back up to it. A screen at the root of its task has no
     * parent to go up to.
     */
    final boolean shouldUseHomeAsUp(Activity activity, String parent) {
        return !activity.isTaskRoot();
    }
}
