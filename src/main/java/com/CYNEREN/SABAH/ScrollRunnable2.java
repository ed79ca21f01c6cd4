/*
 * Scrolls a ScrollView to Audio140647.trackInfoScrollY, reading the value when it runs, so a
 * posted run uses the latest saved offset.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio140647 audio;

    final ScrollView scrollView;

    ScrollRunnable2(Audio140647 paramAudio140647, ScrollView paramScrollView) {
        this.audio = paramAudio140647;
        this.scrollView = paramScrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
