package com.CYNEREN.SABAH;

import android.widget.SeekBar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: play, pause, previous, next, stop (menu) and seeking with the seek bar. */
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
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		int target = seekBar.getMax() / 2;
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(target);
		listener.onProgressChanged(seekBar, target, true);
		listener.onStopTrackingTouch(seekBar);
		host.run();
		assertEquals(target, audio().getPosition(), 1000);
		menu(R.id.stop);
		assertFalse(audio().isPlaying());
	}
}
