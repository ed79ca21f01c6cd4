/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, which is read when run
 * executes, not when the runnable is built.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToBottomRunnableA implements Runnable
{
	final ScrollView scroll;
	final Audio140653 audio;
	
	ScrollToBottomRunnableA(Audio140653 audio, final ScrollView scroll)
	{
		this.audio = audio;
		this.scroll = scroll;
	}

	@Override
	public final void run()
	{
		scroll.scrollTo(0, audio.trackInfoScrollY);
	}
}
