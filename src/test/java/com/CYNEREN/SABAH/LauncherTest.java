/*
 * Builds the Launcher and checks its screen_classes and screen_titles arrays against the list
 * adapter and the activities the package declares, then taps each row and checks which class is
 * started.
 */
package com.CYNEREN.SABAH;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher lists every screen in the build, and tapping a row opens that screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void listsEveryScreenAndOpensTheTappedOne() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		String[] classes = launcher.getResources().getStringArray(R.array.screen_classes);
		String[] titles = launcher.getResources().getStringArray(R.array.screen_titles);
		ListView list = launcher.getListView();
		assertEquals(classes.length, titles.length);
		assertEquals(titles.length, list.getAdapter().getCount());
		// Each declared activity, apart from Launcher and any whose class is absent from this
		// build, must be listed by its simple name, the text after the last dot.
		for (ActivityInfo info : launcher.getPackageManager().getPackageInfo(
				launcher.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			if (!name.equals("Launcher") && inBuild(info.name)) {
				assertTrue(name, Arrays.asList(classes).contains(name));
			}
		}
		for (int i = 0; i < classes.length; i++) {
			// Rows keep the order of the titles array, so row i must start classes[i].
			assertEquals(titles[i], list.getAdapter().getItem(i));
			list.performItemClick(null, i, i);
			Intent started = shadowOf(launcher).getNextStartedActivity();
			// Class.forName fails the test if a listed name has no class in the package.
			assertEquals(Class.forName("com.CYNEREN.SABAH." + classes[i]).getName(),
					started.getComponent().getClassName());
		}
	}

	/**
	 * The manifest can name classes not compiled into this build; they give false here and are
	 * skipped.
	 */
	private static boolean inBuild(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
