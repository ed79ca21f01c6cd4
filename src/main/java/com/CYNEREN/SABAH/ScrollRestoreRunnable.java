/*
 * Scrolls the track-info view back to the vertical offset saved on the screen, with x kept at 0.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {
    final Audio140655 audio;
    final ScrollView view;

    ScrollRestoreRunnable(Audio140655 audio, ScrollView scrollView) {
        this.audio = audio;
        this.view = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
