/*
 * Starts playback from row 0, then turns shuffle on and, on a reopened screen, off again. Off on
 * the second click shows that the new screen read the saved mode, because starting over from
 * sequential would have turned shuffle on.
 */
package com.CYNEREN.SABAH;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The shuffle indicator switches the mode, toasts it, saves it, and the service follows. */
public class ShuffleTest extends ScreenJob {
	public ShuffleTest(String screen) {
		super(screen);
	}

	@Test
	public void indicatorSwitchesAndPersistsShuffle() throws Exception {
		tapRow(0);
		click(R.id.indicator_shuffle_box);
		assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SHUFFLE, audio().getPlayOrder());
		activity = host.open(screen);
		click(R.id.indicator_shuffle_box);
		assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SEQUENTIAL, audio().getPlayOrder());
	}
}
