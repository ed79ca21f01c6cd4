/*
 * On metadata for the item, it removes dialog 3, clears the task and pending item, and fills the
 * fields shown in dialog 2. Title and description come from the item. Artist, album and year come
 * from trackinfo, or are empty when it is null. Shoutcast is always empty, and the scroll is set
 * to 0.
 */
package com.CYNEREN.SABAH;

final class TrackInfoListener2 implements TrackInfoListener {
	final Audio140664 audio;
	final AudioItem item;

	TrackInfoListener2(Audio140664 audio140664, AudioItem audioitem) {
		audio = audio140664;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		audio.removeDialog(3);
		audio.metadataTask = null;
		audio.trackInfoTitle = item.getTitle();
		if (trackinfo != null) {
			audio.trackInfoArtist = trackinfo.getArtist();
			audio.trackInfoAlbum = trackinfo.getAlbum();
			audio.trackInfoYear = trackinfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingItem = null;
		audio.showDialog(2);
	}
}
