/*
 * Puts each live-stream row through context-menu group 3, and each one must toast the refusal
 * naming the alarm sound. Then it checks that the alarm default is still unset and that choosing
 * the same entry on the first row sets it.
 */
package com.CYNEREN.SABAH;

import android.media.RingtoneManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** A file track becomes the alarm sound through SetRingtoneService; a live stream is refused. */
public class RingtoneTest extends ScreenJob {
	public RingtoneTest(String screen) {
		super(screen);
	}

	@Test
	public void setsAFileAndRefusesALiveStream() throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			AudioItem item = (AudioItem) list.getAdapter().getItem(i);
			if (item.getType().isLiveStream()) {
				contextMenu(3, i);
				assertEquals(activity.getString(R.string.unable_to_set_live_stream,
						activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
			}
		}
		// No refused stream may have set the alarm sound, and it must start unset so that the next
		// assertion proves that row 0 set it.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
		contextMenu(3, 0);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
	}
}
