/*
 * Runnable holding an item and its loaded metadata. When run, it passes both to setTrackInfo on an
 * Audio140765 and opens dialog 2 scrolled to the top.
 */
package com.CYNEREN.SABAH;

final class PrepareTrackAltRunnable implements Runnable {
	final Audio140765 audio;

	/**
	 * Closes dialog 3 before opening dialog 2.
	 */
	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, result);
		// Zero puts the info view at its top for the newly shown item.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	PrepareTrackAltRunnable(Audio140765 audio, AudioItem audioitem,
			TrackMetadata trackloadresult) {
		this.audio = audio;
		item = audioitem;
		result = trackloadresult;
	} final AudioItem item;
	final TrackMetadata result;
}
