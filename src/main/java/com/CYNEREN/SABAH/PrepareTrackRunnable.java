package com.CYNEREN.SABAH;

final class PrepareTrackRunnable implements Runnable {
	final Audio140764 audio;

	/**
	 * Dialog 3 is closed before dialog 2 opens, and access$4100 gets the URL only afterwards.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio140764.access$3200(audio, item, result);
		Audio140764.access$4600(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio140764.access$4100(audio, item.getUri());
	}

	PrepareTrackRunnable(Audio140764 audio, AudioItem audioitem,
			TrackMetadata trackloadresult) {
		this.audio = audio;
		item = audioitem;
		result = trackloadresult;
	} final AudioItem item;
	final TrackMetadata result;
}
