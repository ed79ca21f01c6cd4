package com.CYNEREN.SABAH;

/**
 * Told by AudioCacheMap when an entry's state changes.
 */
public interface CacheListener {
    void onStatusChanged(String uri, CacheState state);
}
