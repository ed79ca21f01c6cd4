package com.CYNEREN.SABAH;

import android.widget.ScrollView;

/**
 * Restores the track-info scroll view to the saved vertical offset.
 */
final class Audio140767ScrollToEndRunnable implements Runnable {
    Audio140767ScrollToEndRunnable(Audio140767 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }

    private final Audio140767 owner;
    private final ScrollView scrollView;
}
