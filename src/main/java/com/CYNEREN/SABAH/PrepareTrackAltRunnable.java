package com.CYNEREN.SABAH;

final class PrepareTrackAltRunnable implements Runnable {
	final Audio140765 audio;

	/**
	 * Closes dialog 3 before opening dialog 2; access$4100 receives the URL only after that.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio140765.access$3200(audio, item, result);
		Audio140765.access$4600(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio140765.access$4100(audio, item.getUrl());
	}

	PrepareTrackAltRunnable(Audio140765 audio, AudioItem audioitem,
			TrackMetadata trackloadresult) {
		this.audio = audio;
		item = audioitem;
		result = trackloadresult;
	} final AudioItem item;
	final TrackMetadata result;
}
