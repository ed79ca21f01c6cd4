/*
 * Opens the first launcher screen on a Host, plays its first row, then fills the interstitial and
 * relaunches the screen until the ad shows. Closing the ad must release the held screen start,
 * together with a PLAY_IF_PAUSED intent for the item that was playing before.
 */
package com.CYNEREN.SABAH;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A loaded interstitial shows before a screen start; closing it starts the screen and sends
 * PLAY_IF_PAUSED with the item that was playing.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	@Test
	public void closingTheAdResumesAndStartsTheScreen() throws Exception {
		Host host = new Host();
		Activity activity = host.open((String) Host.screens().get(0)[0]);
		((android.widget.ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		host.run();
		AudioItem playing = host.service(AudioService.class).getCurrentItem();
		LifecycleHelper.ad.interstitialAd.fill();
		Intent start = new Intent(activity, activity.getClass());
		// At most three tries; a launch that goes through without the ad has its started activity
		// taken off the queue, so after the loop only what closing the ad releases is left.
		for (int i = 0; i < 3 && !InterstitialHelperBase.adShowing; i++) {
			ActivityLauncher.launchIntent(activity, start);
			if (!InterstitialHelperBase.adShowing) {
				shadowOf(activity).getNextStartedActivity();
			}
		}
		assertTrue(InterstitialHelperBase.adShowing);
		// While the ad is showing, no activity start has been recorded.
		assertNull(shadowOf(activity).getNextStartedActivity());
		com.google.android.gms.ads.InterstitialAd ad = LifecycleHelper.ad.interstitialAd;
		ad.close();
		// The start released on close must target the screen's own class.
		assertEquals(start.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
		Intent resume = shadowOf(host.app).getNextStartedService();
		assertEquals("com.CYNEREN.SABAH.audio.action.PLAY_IF_PAUSED", resume.getAction());
		assertEquals(playing, resume.getParcelableExtra("com.CYNEREN.SABAH.extra.AUDIO_ITEM"));
		host.close();
	}
}
