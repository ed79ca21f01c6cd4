/*
 * Scrolls the view vertically to the saved trackInfoScrollY offset; the horizontal position is
 * always 0.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class Audio140760ScrollToBottom implements Runnable {
    final Audio140760 audio;
    final ScrollView scrollView;

    Audio140760ScrollToBottom(Audio140760 audio, ScrollView scrollview) {
        this.audio = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
