/*
 * Runs once per launcher screen, each opened on its own Host that tearDown closes. The first test
 * checks the opened screen's tracks, controls, background and action bar. The second destroys that
 * screen and builds a new one from the same intent. It then counts Robolectric's bound and unbound
 * service connections across a stop and a start.
 */
package com.CYNEREN.SABAH;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen opened from the launcher shows its tracks, the music controls and its background;
 * left before the player service connects, it lets the binding go and binds again on return.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OpenScreenTest {
	/**
	 * Parameters come from launcher.xml and are named by class, so a failure shows which screen it
	 * was.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> screens() throws Exception {
		return Host.screens();
	}

	private final String screen;
	private Host host;

	public OpenScreenTest(String screen) {
		this.screen = screen;
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void showsTracksControlsAndBackground() throws Exception {
		host = new Host();
		Activity activity = host.open(screen);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(list.getAdapter().getCount() > 0);
		assertNotNull(activity.findViewById(R.id.play));
		assertNotNull(activity.findViewById(R.id.seekbar));
		assertNotNull(((ImageView) activity.findViewById(R.id.background_image)).getDrawable());
		assertNotNull(((SherlockListActivity) activity).getSupportActionBar());
	}

	@Test
	public void leftBeforeTheServiceConnectsUnbindsAndBindsAgainOnReturn() throws Exception {
		host = new Host();
		Activity opened = host.open(screen);
		// The first instance is torn down first, so only the new instance changes the counts
		// below.
		host.controller.pause().stop().destroy();
		ShadowApplication app = shadowOf(host.app);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(opened.getClass(), opened.getIntent());
		screen.create().start();
		// Counts are taken after create and start; stop must move exactly one connection from
		// bound to unbound, and start must bring the bound count back.
		int bound = app.getBoundServiceConnections().size();
		int unbound = app.getUnboundServiceConnections().size();
		screen.stop();
		assertEquals(unbound + 1, app.getUnboundServiceConnections().size());
		assertEquals(bound - 1, app.getBoundServiceConnections().size());
		screen.start();
		assertEquals(bound, app.getBoundServiceConnections().size());
	}
}
