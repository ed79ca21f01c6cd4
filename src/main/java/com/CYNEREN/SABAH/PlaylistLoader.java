package com.CYNEREN.SABAH;

/**
 * The cache map of downloaded tracks, keyed by a track's address: AudioCacheService and
 * AudioCacheMap implement it. A screen's PlaylistLoader field holds the one it is waiting for.
 */
public interface PlaylistLoader {
	CacheItem getItem(String key);

	String getDirectory();

	void setListener(CacheListener listener);

	void setProgress(String key, int progress);

	void setProgressStatus(String key, int progress, CacheState state);

	void setStatus(String key, CacheState state);

	void setPath(String key, String path);

	void setCached(String key, boolean cached);

	boolean hasItem(String key);

	boolean isCached(String key);

	CacheState getStatus(String key);

	String getCachePath(String key);

	String getFileName(String key);

	String createPath(String key);
}
