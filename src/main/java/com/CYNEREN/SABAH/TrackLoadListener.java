package com.CYNEREN.SABAH;

/**
 * Receives what MetadataFetchTask read from a stream's status page. On failure onError comes first
 * with the stream's address and an error code (MetadataFetchTask.ERROR_*), then onTrackLoaded with
 * TrackMetadata.empty().
 */
interface TrackLoadListener {
	void onTrackLoaded(TrackMetadata metadata);

	void onError(String url, int errorCode);
}
