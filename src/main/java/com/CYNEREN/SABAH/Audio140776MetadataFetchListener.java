package com.CYNEREN.SABAH;

/**
 * Hands a live stream's metadata to the screen and remembers the address of a bad status page.
 */
final class Audio140776MetadataFetchListener implements TrackLoadListener {
	Audio140776MetadataFetchListener(Audio140776 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	public final void onTrackLoaded(TrackMetadata metadata) {
		Audio140776.postTrackInfo(owner, item, metadata);
	}

	public final void onError(String url, int errorCode) {
		// Only codes -3 and -1 are remembered, so that address is not fetched again.
		switch (errorCode) {
		case -3:
		case -1:
			owner.lastBad7Html = url;
			break;
		}
	}

	private final Audio140776 owner;
	private final AudioItem item;
}
