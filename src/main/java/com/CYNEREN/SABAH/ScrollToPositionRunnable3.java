package com.CYNEREN.SABAH;

import android.widget.ScrollView;

/**
 * Runnable to scroll track info view to saved position.
 */
final class ScrollToPositionRunnable3 implements Runnable {
    final Audio140668 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio140668 activity, ScrollView scrollViewParam) {
        audio = activity;
        scrollView = scrollViewParam;
    }

    public final void run() {
        // Reads trackInfoScrollY when run, not when built. The x offset is always 0.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
