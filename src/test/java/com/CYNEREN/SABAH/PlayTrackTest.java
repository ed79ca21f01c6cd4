/*
 * Runs per screen through ScreenJob: taps the last row and checks the audio service's current
 * item, the now-playing title and the pause button against what the screen shows.
 */
package com.CYNEREN.SABAH;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tapping a row plays that track; the now-playing title and the pause button follow. */
public class PlayTrackTest extends ScreenJob {
	public PlayTrackTest(String screen) {
		super(screen);
	}

	@Test
	public void tappedRowPlays() throws Exception {
		int last = list.getAdapter().getCount() - 1;
		tapRow(last);
		assertTrue(audio().isPlaying());
		assertEquals(audio().getPlaylist().getItem(last), audio().getCurrentItem());
		// The title view must show the service's own now-playing text.
		assertEquals(audio().getNowPlayingText(),
				((TextView) activity.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
	}
}
