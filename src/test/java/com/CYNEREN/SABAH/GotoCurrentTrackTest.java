package com.CYNEREN.SABAH;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J10: the go-to-current-track item is handled and tells when no track is playing. */
public class GotoCurrentTrackTest extends ScreenJob {
	public GotoCurrentTrackTest(String screen) {
		super(screen);
	}

	@Test
	public void tellsWhenNothingPlays() throws Exception {
		assertTrue(menu(R.id.goto_current_track));
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}
}
