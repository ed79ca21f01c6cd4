package com.CYNEREN.SABAH;

/**
 * Passes the map's state changes on as AudioCache STATUS_CHANGE broadcasts.
 */
class CacheMapListener implements CacheListener {
    final AudioCacheService service;

    CacheMapListener(final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(final String uri, final CacheState state) {
        this.service.broadcastStatusChange(uri, state);
    }
}
