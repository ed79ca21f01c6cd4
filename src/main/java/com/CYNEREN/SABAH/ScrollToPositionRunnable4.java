/*
 * Scrolls the given view to the vertical offset saved in the activity's trackInfoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    
    final Audio140756 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable4(Audio140756 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
