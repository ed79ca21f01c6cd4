/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY, reading that offset when the
 * runnable runs, not when it is built.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollRunnable9
        implements Runnable {
    final Audio140670 audio;
    final ScrollView scrollView;

    ScrollRunnable9(Audio140670 audio, ScrollView view) {
        this.audio = audio;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
