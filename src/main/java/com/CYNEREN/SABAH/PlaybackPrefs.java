package com.CYNEREN.SABAH;

import android.content.SharedPreferences;

/**
 * The caching settings, read from the app's default shared preferences once a screen has read
 * its podcast settings (PodcastPreferences); until then each setting has its default, on.
 */
public final class PlaybackPrefs {
	static final String CACHE_ENABLED_KEY = "cache_enabled";
	static final String KEEP_CACHED_KEY = "cache_keep";
	static final String DOWNLOAD_QUEUED_KEY = "cache_download_queued";

	static volatile SharedPreferences prefs;

	private PlaybackPrefs() {
	}

	private static boolean read(String key) {
		SharedPreferences p = prefs;
		return p == null || p.getBoolean(key, true);
	}

	/**
	 * Whether tracks may be downloaded into the cache at all.
	 */
	public static boolean isCacheEnabled() {
		return read(CACHE_ENABLED_KEY);
	}

	/**
	 * Whether cached copies that are kept for later stay when the cache is tidied.
	 */
	public static boolean isKeepCachedEnabled() {
		return read(KEEP_CACHED_KEY);
	}

	/**
	 * Whether tracks queued for the cache are downloaded ahead without being played.
	 */
	public static boolean isDownloadQueuedEnabled() {
		return read(DOWNLOAD_QUEUED_KEY);
	}
}
