/*
 * Scrolls the track info ScrollView to trackInfoScrollY, reading the value when the runnable runs
 * rather than when it is posted.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class PlayerScrollRunnable implements Runnable {
    final Audio140774  audio;
    final ScrollView view;

    PlayerScrollRunnable(final Audio140774 audio, final ScrollView textInfoView) {
        this.audio = audio;
        this.view = textInfoView;
    }

    @Override
    public void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
