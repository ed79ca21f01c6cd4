/*
 * Robolectric tests that start the first row playing, then drive the player through the screen's
 * buttons, seek bar and menu, checking the player's state after each step and that the
 * elapsed-time view stays visible.
 */
package com.CYNEREN.SABAH;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play, pause, previous, next, stop (menu) and seeking with the seek bar; the elapsed time
 * stays shown while playing and after stop (it may blink only while paused).
 */
public class TransportTest extends ScreenJob {
	public TransportTest(String screen) {
		super(screen);
	}

	@Test
	public void controlsDriveThePlayer() throws Exception {
		tapRow(0);
		click(R.id.pause);
		assertTrue(audio().isPaused());
		click(R.id.play);
		assertTrue(audio().isPlaying());
		click(R.id.next);
		assertEquals(audio().getPlaylist().getItem(1), audio().getCurrentItem());
		click(R.id.prev);
		assertEquals(audio().getPlaylist().getItem(0), audio().getCurrentItem());
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		// Calling the listener directly with fromUser true mimics a user's drag, which setProgress
		// alone would not report as one.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		int target = seekBar.getMax() / 2;
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(target);
		listener.onProgressChanged(seekBar, target, true);
		listener.onStopTrackingTouch(seekBar);
		host.run();
		// A tolerance of 1000 lets, for a max of 10000, any position from 4000 to 6000 pass.
		assertEquals(target, audio().getPosition(), 1000);
		menu(R.id.stop);
		assertFalse(audio().isPlaying());
	}

	@Test
	public void elapsedTimeStaysShownWhilePlayingAndAfterStop() throws Exception {
		tapRow(0);
		assertTimeShownForTwoSeconds();
		click(R.id.pause);
		click(R.id.play);
		assertTimeShownForTwoSeconds();
		menu(R.id.stop);
		assertTimeShownForTwoSeconds();
	}

	private void assertTimeShownForTwoSeconds() {
		// Eight idle steps of 250 ms cover two seconds, checking visibility after each so a blink
		// that hides the view fails the test.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());
		}
	}
}
