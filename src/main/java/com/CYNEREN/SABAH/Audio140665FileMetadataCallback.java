/*
 * Fills the track-info fields for one item once its tags have been read. The title and description
 * always come from the item itself, while the artist, album and year come from the tags when they
 * are present.
 */
package com.CYNEREN.SABAH;

/**
 * Fills the track-info fields from a file's tags and swaps the progress dialog (3) for the info
 * dialog (2).
 */
final class Audio140665FileMetadataCallback implements TrackInfoListener {
	Audio140665FileMetadataCallback(Audio140665 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audio140665.clearTrackInfoItem(owner);
		owner.trackInfoTitle = item.getTitle();
		// A null result leaves the artist, album and year as empty strings, not null.
		if (info != null) {
			owner.trackInfoArtist = info.getArtist();
			owner.trackInfoAlbum = info.getAlbum();
			owner.trackInfoYear = info.getYear();
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// This path reads file tags, so the stream-status field is always blanked.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getDescription();
		Audio140665.resetTrackInfoScroll(owner);
		owner.showingTrackInfo = true;
		Audio140665.clearInfoTask(owner);
		owner.showDialog(2);
	}

	private final Audio140665 owner;
	private final AudioItem item;
}
