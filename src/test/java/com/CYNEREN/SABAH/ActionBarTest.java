package com.CYNEREN.SABAH;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A screen's action bar shows its launcher title, with home-as-up only when HomeUpHelper says so. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {
	@Test
	public void titleAndHomeAsUpFollowHomeUpHelper() throws Exception {
		Host host = new Host();
		String screen = (String) Host.screens().get(0)[0];
		// Opened from the launcher's list: the screen is above it in the task, so up is shown.
		Activity activity = host.open(screen);
		ActionBar bar = ((SherlockListActivity) activity).getSupportActionBar();
		assertEquals(activity.getResources().getStringArray(R.array.screen_titles)[0], bar.getTitle().toString());
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// At the root of its task there is nothing to go up to.
		ActivityController<? extends Activity> root = Robolectric.buildActivity(activity.getClass());
		shadowOf(root.get()).setIsTaskRoot(true);
		bar = ((SherlockListActivity) root.setup().get()).getSupportActionBar();
		assertFalse((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		host.close();
	}
}
