/*
 * Scrolls the given ScrollView back to x 0 and y trackInfoScrollY, reading the offset when run
 * rather than when posted.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final Audio140669 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Audio140669 activity, ScrollView scrollViewParam) {
        audio = activity;
        scrollView = scrollViewParam;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
