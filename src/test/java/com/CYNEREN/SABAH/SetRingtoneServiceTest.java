/*
 * Drives SetRingtoneService directly with an intent carrying the track, the folder and the sound
 * type, and judges it by the one broadcast it sends and the defaults and MediaStore rows it
 * leaves. A readable temp file must end up byte for byte in a MediaStore entry under the
 * notifications directory, and that entry becomes the notification default while the ringtone
 * default stays unset. A path that leads to no file must give the error broadcast and leave the
 * default unset.
 */
package com.CYNEREN.SABAH;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Beneath the ringtone job: SetRingtoneService copies a track, adds it to the MediaStore and makes it the default sound, or reports ERROR. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs one pass of the service synchronously through handleIntent and returns the action of
	 * its broadcast. Clearing the recorded broadcasts first means only this pass counts, and the
	 * size check fails if the service sent none or more than one.
	 */
	private String run(AudioItem item, String folder, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", folder);
		intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
		shadowOf(app).clearBroadcastIntents();
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		return sent.get(0).getAction();
	}

	@Test
	public void setsTheCopyAsDefaultNotificationSound() throws Exception {
		File source = File.createTempFile("tone", ".ogg");
		byte[] bytes = new byte[3000];
		// One non-zero byte among the 3000 makes the byte comparison below fail if the copy came
		// out empty or all zeros.
		bytes[7] = 42;
		Files.write(source.toPath(), bytes);
		AudioItem item = new AudioItem("Tone", "", "", "", "", "file://" + source.getAbsolutePath(), TrackType.FILE, false, true);

		assertEquals("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET", run(item, "", RingtoneManager.TYPE_NOTIFICATION));
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
		// The display name must equal the temp file's name, and the relative path must start with
		// the notifications directory, which matches the requested type.
		try (Cursor row = app.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH }, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(source.getName(), row.getString(0));
			assertTrue(row.getString(1).startsWith(Environment.DIRECTORY_NOTIFICATIONS));
		}
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		// Only the requested type changes, so the ringtone default stays unset.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void aTrackThatCannotBeReadIsReportedAndChangesNothing() {
		// A bare relative name inside the folder "nowhere" points at no file, so the service
		// cannot read the track.
		AudioItem item = new AudioItem("Missing", "", "", "", "", "missing.ogg", TrackType.FILE, false, true);
		assertEquals("com.CYNEREN.SABAH.SetRingtoneService.ERROR", run(item, "nowhere", RingtoneManager.TYPE_RINGTONE));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}
}
