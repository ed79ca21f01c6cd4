package com.CYNEREN.SABAH;

/**
 * Shows the info dialog with only the item's own title and description when its file could not
 * be opened.
 */
final class Audio140665IoErrorPoster implements Runnable {
	Audio140665IoErrorPoster(Audio140665 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	public final void run() {
		owner.removeDialog(3);
		Audio140665.clearInfoTask(owner);
		Audio140665.clearTrackInfoItem(owner);
		owner.trackInfoTitle = item.getTitle();
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getDescription();
		Audio140665.resetTrackInfoScroll(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

	private final Audio140665 owner;
	private final AudioItem item;
}
