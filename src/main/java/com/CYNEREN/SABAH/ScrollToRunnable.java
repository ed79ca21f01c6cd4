/*
 * Scrolls the given view to the activity's saved vertical offset, reading the offset when run
 * rather than when created.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    ScrollToRunnable(Audio140752 a, ScrollView s) {
        owner = a;
        view = s;
    }

    public void run() {
        view.scrollTo(0, owner.infoScrollY);
    }

    private final Audio140752 owner;
    private final ScrollView view;
}
