package com.CYNEREN.SABAH;

/**
 * Fills the track info fields from the item alone, with no loaded metadata, then opens dialog 2.
 */
final class ShowTrackInfoRunnable implements Runnable {
	final Audio140763 audio;
	ShowTrackInfoRunnable(Audio140763 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	} final AudioItem item;

	public final void run() {
		audio.removeDialog(3);
		Audio140763.access$5000(audio);
		Audio140763.access$5300(audio);
		audio.trackInfoTitle = this.item.getTitle();
		// Blanked so that values from an earlier track never show.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoExtra = this.item.getDescription();
		Audio140763.access$4600(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}// end class ShowTrackInfoRunnable{}
