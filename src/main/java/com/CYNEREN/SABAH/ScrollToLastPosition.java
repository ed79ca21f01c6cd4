/*
 * Scrolls the view to x 0 and the offset in trackInfoScrollY, read when run rather than when
 * built.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToLastPosition implements Runnable
{
	ScrollToLastPosition(Audio140659 owner, ScrollView scrollview)
	{
		audio = owner;
		scrollView = scrollview;
	}

	public final void run()
	{
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
	
	private final Audio140659 audio;
	private final ScrollView scrollView;
}
