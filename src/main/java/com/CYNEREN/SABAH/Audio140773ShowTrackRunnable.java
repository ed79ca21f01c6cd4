package com.CYNEREN.SABAH;

final class Audio140773ShowTrackRunnable implements Runnable {
	final Audio140773 audio;

	/**
	 * Dialog 3 is closed before dialog 2 opens, and access$4100 gets the URL only afterwards.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio140773.access$3200(audio, item, result);
		Audio140773.access$4600(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio140773.access$4100(audio, item.getUri());
	}

	Audio140773ShowTrackRunnable(Audio140773 audio, AudioItem audioitem,
			TrackMetadata trackloadresult) {
		this.audio = audio;
		item = audioitem;
		result = trackloadresult;
	} final AudioItem item;
	final TrackMetadata result;
}
