/*
 * Shows dialog 2 with only what the item itself holds: its title and description. Artist, album,
 * year and shoutcast are emptied and the scroll is set to 0, after dialog 3 is removed and the
 * task and pending item are dropped.
 */
package com.CYNEREN.SABAH;

final class TrackInfoUpdateRunnable2 implements Runnable {
	final AudioItem item;
	final Audio140664 audio;

	TrackInfoUpdateRunnable2(Audio140664 audio140664, AudioItem audioitem) {
		audio = audio140664;
		item = audioitem;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.metadataTask = null;
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
