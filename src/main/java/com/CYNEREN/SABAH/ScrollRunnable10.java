package com.CYNEREN.SABAH;

import android.widget.ScrollView;

/**
 * Runnable that restores the track info scroll position.
 */
final class ScrollRunnable10 implements Runnable {
    final Audio140671 activity;
    final ScrollView scrollView;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     * @param scrollView The scroll view to restore position to
     */
    ScrollRunnable10(Audio140671 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    /**
     * Scrolls the track info to the saved vertical position.
     */
    @Override
    public final void run() {
        // Only the vertical offset is restored, and x is always 0. trackInfoScrollY is read when
        // this runs, not when the runnable is built.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
