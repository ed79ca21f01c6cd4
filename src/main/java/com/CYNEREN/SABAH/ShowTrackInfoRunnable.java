/*
 * Opens dialog 2 for an item with no loaded metadata, using only its title and description. It
 * first closes dialog 3 and clears the loader and item.
 */
package com.CYNEREN.SABAH;

final class ShowTrackInfoRunnable implements Runnable {
	final Audio140763 audio;
	ShowTrackInfoRunnable(Audio140763 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	} final AudioItem item;

	public final void run() {
		audio.removeDialog(3);
		Audio140763.clearTrackInfoLoader(audio);
		Audio140763.clearTrackInfoItem(audio);
		audio.mTrackInfoTitle = this.item.getTitle();
		// Unknown fields are reset to empty so the previous item's details are not shown.
		audio.mTrackInfoArtist = "";
		audio.mTrackInfoAlbum = "";
		audio.mTrackInfoYear = "";
		audio.mTrackInfoShoutcast = "";
		audio.mTrackInfoDescription = this.item.getDescription();
		Audio140763.resetTrackInfoScrollY(audio);
		audio.mShowingTrackInfo = true;
		audio.showDialog(2);
	}
}// end class ShowTrackInfoRunnable{}
