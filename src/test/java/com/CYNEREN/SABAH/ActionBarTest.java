package com.CYNEREN.SABAH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: a screen's action bar shows its title, with home-as-up when HomeUpHelper says so. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {
    private static final String SCREEN = "Audio140648";

    @Test
    public void titleAndHomeAsUpFollowHomeUpHelper() throws Exception {
        // Opened from the launcher's list: the screen is above it in the task, so up is shown.
        ActionBar bar = bar(false);
        assertEquals(listedTitle(), bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // At the root of its task there is nothing to go up to.
        assertFalse((bar(true).getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    private static ActionBar bar(boolean taskRoot) throws Exception {
        return ((SherlockListActivity) OpenScreen.open(SCREEN, taskRoot)).getSupportActionBar();
    }

    /** The screen's title in the launcher's list; the app's name for a screen it does not list. */
    private static String listedTitle() {
        Application app = RuntimeEnvironment.getApplication();
        int i = Arrays.asList(app.getResources().getStringArray(R.array.screen_classes)).indexOf(SCREEN);
        return i < 0 ? app.getString(R.string.app_name) : app.getResources().getStringArray(R.array.screen_titles)[i];
    }
}
