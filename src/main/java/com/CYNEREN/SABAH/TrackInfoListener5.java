/*
 * Receives fetched track info for an item. It closes dialog 3, fills the track-info fields of the
 * Audio140764, and opens dialog 2.
 */
package com.CYNEREN.SABAH;

final class TrackInfoListener5 implements TrackInfoListener {
	final Audio140764 audio;

	public final void onTrackInfo(TrackInfo afsi) {
		audio.removeDialog(3);
		Audio140764.clearPendingTrackItem(audio);
		audio.trackInfoTitle = item.getTitle();
		// Null info leaves artist, album and year empty; the title and description always come
		// from the item.
		if (afsi != null) {
			audio.trackInfoArtist = afsi.getArtist();
			audio.trackInfoAlbum = afsi.getAlbum();
			audio.trackInfoYear = afsi.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoExtra = item.getDescription();
		Audio140764.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		// The task is cleared before dialog 2 is shown.
		Audio140764.clearTrackInfoTask(audio);
		audio.showDialog(2);
	}

	TrackInfoListener5(Audio140764 audio, AudioItem audioitem) {
		this.audio = audio;
		item = audioitem;
	} final AudioItem item;
}
