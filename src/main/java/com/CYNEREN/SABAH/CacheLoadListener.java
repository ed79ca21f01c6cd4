package com.CYNEREN.SABAH;

/**
 * The listener attached to a map just loaded by AudioCacheLoader; it acts as CacheMapListener.
 */
class CacheLoadListener extends CacheMapListener {
    CacheLoadListener(final AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
