package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the podcast settings from the app's default shared preferences.
 */
public final class PodcastPreferences {
	static final String STREAM_TYPE_KEY = "stream_type";

	private PodcastPreferences() {
	}

	/**
	 * The stream type named by the "stream_type" setting; an unset or unknown name gives STREAM.
	 * It also hands the preferences to PlaybackPrefs, which the cache code reads without a context.
	 */
	public static StreamType getStreamType(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		PlaybackPrefs.prefs = prefs;
		String name = prefs.getString(STREAM_TYPE_KEY, StreamType.STREAM.name());
		for (StreamType type : StreamType.values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return StreamType.STREAM;
	}
}
