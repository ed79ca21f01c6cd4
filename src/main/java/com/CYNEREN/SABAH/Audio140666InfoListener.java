/*
 * Runs when the tag read for one item finishes. It clears the pending item and the task field
 * directly, so a later cancel of the progress dialog finds no fetch to stop.
 */
package com.CYNEREN.SABAH;

/**
 * Fills the track-info fields from a file's tags and swaps the progress dialog (3) for the info
 * dialog (2).
 */
final class Audio140666InfoListener implements TrackInfoListener {
	Audio140666InfoListener(Audio140666 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		owner.pendingItem = null;
		owner.trackInfoTitle = item.getTitle();
		if (info != null) {
			owner.trackInfoArtist = info.getArtist();
			owner.trackInfoAlbum = info.getAlbum();
			owner.trackInfoYear = info.getYear();
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getDescription();
		// The offset is reset to 0 so the new dialog opens scrolled to the top.
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.trackInfoTask = null;
		owner.showDialog(2);
	}

	private final Audio140666 owner;
	private final AudioItem item;
}
