package com.CYNEREN.SABAH;

/**
 * Hands a live stream's metadata to the screen and remembers the address of a bad status page.
 */
final class Audio140666MetadataListener implements TrackLoadListener {
	Audio140666MetadataListener(Audio140666 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	public final void onTrackLoaded(TrackMetadata metadata) {
		owner.postMetadata(item, metadata);
	}

	public final void onError(String html, int errorCode) {
		// Only codes -3 and -1 are remembered, so that address is not fetched again.
		switch (errorCode) {
		case -3:
		case -1:
			owner.lastHtml = html;
			break;
		}
	}

	private final Audio140666 owner;
	private final AudioItem item;
}
