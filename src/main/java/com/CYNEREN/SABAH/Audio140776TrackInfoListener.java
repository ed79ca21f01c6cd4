/*
 * Overwrites every track-info field on the owning screen before the info dialog is requested, so
 * no value from an earlier item is left behind.
 */
package com.CYNEREN.SABAH;

/**
 * Fills the track-info fields from a file's tags and swaps the progress dialog (3) for the info
 * dialog (2).
 */
final class Audio140776TrackInfoListener implements TrackInfoListener {
	Audio140776TrackInfoListener(Audio140776 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audio140776.clearPendingItem(owner);
		owner.trackInfoTitle = item.getTitle();
		// A null info blanks artist, album and year instead of keeping the previous item's values.
		if (info != null) {
			owner.trackInfoArtist = info.getArtist();
			owner.trackInfoAlbum = info.getAlbum();
			owner.trackInfoYear = info.getYear();
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// The stream-status field stays empty for a file item.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getDescription();
		Audio140776.clearTrackInfoScrollY(owner);
		owner.showingTrackInfo = true;
		Audio140776.clearItemTask(owner);
		owner.showDialog(2);
	}

	private final Audio140776 owner;
	private final AudioItem item;
}
