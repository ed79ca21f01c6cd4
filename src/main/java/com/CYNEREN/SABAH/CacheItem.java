package com.CYNEREN.SABAH;

/**
 * One entry of AudioCacheMap, keyed by the track's URI: the path of its cached copy, whether the
 * copy is complete, its state and the saved progress.
 */
public class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    String path = "";
    boolean cached;
    CacheState state = CacheState.NONE;
    int progress;

    /**
     * Shared stand-in for a missing entry; it is never written to.
     */
    public static CacheItem empty() {
        return EMPTY;
    }

    public boolean isCached() {
        return this.cached;
    }

    public CacheState getState() {
        return this.state;
    }
}
