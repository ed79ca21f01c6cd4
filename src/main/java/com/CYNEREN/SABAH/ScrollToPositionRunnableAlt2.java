/*
 * Restores the saved vertical scroll offset trackInfoScrollY of an Audio140757 on the given scroll
 * view, keeping x at 0.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt2 implements Runnable {

    final Audio140757 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt2(Audio140757 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
