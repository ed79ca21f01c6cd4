package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type): it adds a row for the track to the MediaStore in the matching public folder
 * of external storage, copies the track (an asset under AUDIO_FOLDER, or an address) into it and
 * sets it through RingtoneManager. It broadcasts RINGTONE_SET, or ERROR when any step fails. The screens make the
 * refusals (live stream, no external storage, no telephony) before they start it.
 */
public class SetRingtoneService extends IntentService {
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final AudioItem item = intent.getParcelableExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM");
		final String folder = intent.getStringExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER");
		final int type = intent.getIntExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String action = "com.CYNEREN.SABAH.SetRingtoneService.ERROR";
		try {
			String directory = Environment.DIRECTORY_RINGTONES;
			if (type == RingtoneManager.TYPE_NOTIFICATION) {
				directory = Environment.DIRECTORY_NOTIFICATIONS;
			} else if (type == RingtoneManager.TYPE_ALARM) {
				directory = Environment.DIRECTORY_ALARMS;
			}
			String name = item.getUri();
			final String fileName = name.substring(name.lastIndexOf('/') + 1);
			final InputStream in;
			if (item.isAsset()) {
				if (folder != null && folder.length() > 0) {
					name = folder + "/" + name;
				}
				in = this.getAssets().open(name);
			} else {
				in = new URL(name).openStream();
			}
			final ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName)));
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			// From API 29 the MediaStore places the file itself; before, the row names the file.
			if (Build.VERSION.SDK_INT >= 29) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			} else {
				final File dir = Environment.getExternalStoragePublicDirectory(directory);
				dir.mkdirs();
				values.put(MediaStore.MediaColumns.DATA, new File(dir, fileName).getAbsolutePath());
			}
			// A refused insert gives null, and openOutputStream then throws: reported as ERROR.
			final Uri uri = this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = this.getContentResolver().openOutputStream(uri)) {
				final byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			action = "com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET";
		} catch (IOException | RuntimeException e) {
			// Reported below as ERROR.
		}
		final Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		this.sendBroadcast(result);
	}
}
