package com.CYNEREN.SABAH;

/**
 * Told by FileDeleteTask how deleting a cached copy went. On success the entry is no longer
 * cached and is READY again, and DELETED is broadcast; otherwise an error names the file.
 */
class DeleteCallback {
    final AudioCacheService service;
    final String uri;
    final String path;

    DeleteCallback(final AudioCacheService service, final String uri, final String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onDeleted(final boolean deleted) {
        if(deleted) {
            this.service.setCached(this.uri, false);
            this.service.setStatus(this.uri, CacheState.READY);
            this.service.broadcastDeleted(this.uri, this.path);
        } else {
            this.service.broadcastErrorMessage(this.uri, "Could not delete " + this.path);
        }
    }
}
