/*
 * Opens dialog 2 with only what the item itself provides: its title and description. It first
 * closes dialog 3 and clears the pending item and task.
 */
package com.CYNEREN.SABAH;

final class ShowTrackInfoAltRunnable implements Runnable {
	final Audio140764 audio;

	ShowTrackInfoAltRunnable(Audio140764 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	} final AudioItem item;

	public final void run() {
		audio.removeDialog(3);
		Audio140764.clearPendingTrackItem(audio);
		Audio140764.clearTrackInfoTask(audio);
		audio.trackInfoTitle = item.getTitle();
		// Fields with no source are blanked so values from an earlier item do not show.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoExtra = item.getDescription();
		Audio140764.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}// end class ShowTrackInfoAltRunnable{}
