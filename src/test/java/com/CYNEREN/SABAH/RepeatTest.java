/*
 * Starts playback from the first row, then clicks the repeat indicator three times, checking after
 * each click the toast text and the repeat mode the AudioService reports. The screen is reopened
 * between the second and third clicks. The third click must give off, which continues the cycle
 * from all tracks, so the new screen must have picked up the saved mode instead of starting again
 * from off.
 */
package com.CYNEREN.SABAH;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The repeat indicator goes through one, all and off, toasts each, saves it; the service follows. */
public class RepeatTest extends ScreenJob {
	public RepeatTest(String screen) {
		super(screen);
	}

	@Test
	public void indicatorCyclesAndPersistsRepeat() throws Exception {
		tapRow(0);
		click(R.id.indicator_repeat_box);
		assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ONE_TRACK, audio().getRepeatMode());
		click(R.id.indicator_repeat_box);
		assertEquals(activity.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ALL_TRACKS, audio().getRepeatMode());
		// This is a fresh screen from the same host. If it began at off, the next click would give
		// one track, not off.
		activity = host.open(screen);
		click(R.id.indicator_repeat_box);
		assertEquals(activity.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.OFF, audio().getRepeatMode());
	}
}
