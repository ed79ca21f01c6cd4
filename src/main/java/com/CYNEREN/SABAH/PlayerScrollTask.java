/*
 * Scrolls the given ScrollView to trackInfoScrollY. The value is read when the task runs, not when
 * it is created.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class PlayerScrollTask implements Runnable {
    final Audio140762 audio;

    final ScrollView scrollView;

    PlayerScrollTask(Audio140762 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
