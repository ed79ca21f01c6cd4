/*
 * Scrolls the held ScrollView to x 0 and Audio140654's trackInfoScrollY, which is read at run time
 * rather than at construction.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToBottomRunnableB implements Runnable
{
	final ScrollView scroll;
	final Audio140654 audio;
	
	ScrollToBottomRunnableB(Audio140654 audio, ScrollView scroll)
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
