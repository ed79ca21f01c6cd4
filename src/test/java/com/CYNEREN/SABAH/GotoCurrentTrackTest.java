/*
 * Runs once per screen through ScreenJob, whose inherited menu, tapRow, list and activity drive
 * the opened screen; the menu item is tried first with nothing playing, then after a row is
 * tapped.
 */
package com.CYNEREN.SABAH;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Go to current track selects the track playing; with none playing it says so. */
public class GotoCurrentTrackTest extends ScreenJob {
	public GotoCurrentTrackTest(String screen) {
		super(screen);
	}

	@Test
	public void selectsThePlayingTrack() throws Exception {
		assertTrue(menu(R.id.goto_current_track));
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		int last = list.getAdapter().getCount() - 1;
		tapRow(last);
		// Moving the selection to 0 first proves that the menu item moves it back to the last row.
		list.setSelection(0);
		int toasts = ShadowToast.shownToastCount();
		assertTrue(menu(R.id.goto_current_track));
		assertEquals(last, list.getSelectedItemPosition());
		// With a track playing, no new toast is shown.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
