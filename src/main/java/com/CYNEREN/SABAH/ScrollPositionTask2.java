/*
 * Scrolls the given view to Audio140766's trackInfoScrollY, using the value at the time the task
 * runs, not when it was created.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollPositionTask2 implements Runnable {
    final Audio140766 audio;
    final ScrollView view;

    ScrollPositionTask2(Audio140766 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
