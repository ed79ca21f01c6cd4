/*
 * Scrolls the captured ScrollView to the owner's trackInfoScrollY with x fixed at 0; the offset is
 * read when the runnable runs, not when it is built.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollRunnable7 implements Runnable
{
    final Audio140661 owner;
    final ScrollView scrollView;

    ScrollRunnable7(Audio140661 audio140661, ScrollView scrollview)
    {
        owner = audio140661;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
