/*
 * Scrolls the given view to Audio140765's trackInfoScrollY, using the value at the time the task
 * runs, not when it was created.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollPositionTask implements Runnable {
    final Audio140765 audio;
    final ScrollView view;

    ScrollPositionTask(Audio140765 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
