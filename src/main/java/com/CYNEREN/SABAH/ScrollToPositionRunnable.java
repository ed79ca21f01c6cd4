/*
 * Scrolls the track info view of Audio140773 to trackInfoScrollY, reading the value when the
 * runnable runs.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio140773  audio;
    final ScrollView view;

    ScrollToPositionRunnable(final Audio140773 audio, final ScrollView view) {
        this.audio = audio;
        this.view = view;
    }
    
    @Override
    public void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
