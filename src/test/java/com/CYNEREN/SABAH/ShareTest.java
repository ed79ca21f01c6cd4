/*
 * Shares a row through context-menu group 4, and shares the playing track through ItemModel's
 * launch intent after a row is tapped. The first two tests check that row 0's text starts with,
 * and then exactly equals, the listening_to string filled with its title. The third registers one
 * text/plain handler and checks that the text names the last row's title.
 */
package com.CYNEREN.SABAH;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share entry of a row sends "Listening to ..." with the track's title; the action bar's
 * share sends the track that plays now.
 */
public class ShareTest extends ScreenJob {
	public ShareTest(String screen) {
		super(screen);
	}

	/** Chooses the share entry of the row and returns the send intent, out of a chooser if any. */
	private Intent shareRow(int position) throws Exception {
		contextMenu(4, position);
		// This takes the next activity start recorded for this activity, which is the one the menu
		// entry made.
		Intent started = shadowOf(activity).getNextStartedActivity();
		// A chooser carries the real send intent in EXTRA_INTENT, so the send is unwrapped from
		// it.
		return Intent.ACTION_CHOOSER.equals(started.getAction())
				? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	@Test
	public void shareSendsListeningTo() throws Exception {
		AudioItem item = (AudioItem) list.getAdapter().getItem(0);
		Intent send = shareRow(0);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith(activity.getString(R.string.listening_to, item.getTitle())));
	}

	@Test
	public void shareNamesATrackWithOnlyATitleByItsTitleAlone() throws Exception {
		AudioItem item = (AudioItem) list.getAdapter().getItem(0);
		Intent send = shareRow(0);
		assertEquals(activity.getString(R.string.listening_to, item.getTitle()),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void actionBarShareFollowsThePlayingTrack() throws Exception {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.app.send";
		app.activityInfo.name = "com.app.send.Send";
		// Registers one handler for text sends so that the model has an entry at index 0.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		int last = list.getAdapter().getCount() - 1;
		// The last row is played, so on lists with more than one row a text naming the first track
		// would fail.
		tapRow(last);
		Intent send = ItemModel.getInstance(activity, "share_history.xml").createLaunchIntent(0);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(((AudioItem) list.getAdapter().getItem(last)).getTitle()));
	}
}
