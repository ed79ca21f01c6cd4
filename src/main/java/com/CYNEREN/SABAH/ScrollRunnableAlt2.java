/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, with x fixed at 0;
 * the value is read when the runnable runs, not when it is built.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollRunnableAlt2 implements Runnable {
    final Audio140751 activity;
    final ScrollView scrollView;

    ScrollRunnableAlt2(Audio140751 audio140751, ScrollView scrollView) {
        this.activity = audio140751;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
