package com.CYNEREN.SABAH;

final class Audio140773ShowTrackRunnable implements Runnable {
	final Audio140773 audio;

	/**
	 * Dialog 3 is closed before dialog 2 opens, and hasNewBadHtml gets the URL only afterwards.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio140773.fillStreamTrackInfo(audio, item, result);
		Audio140773.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio140773.hasNewBadHtml(audio, item.getUri());
	}

	Audio140773ShowTrackRunnable(Audio140773 audio, AudioItem audioitem,
			TrackMetadata trackloadresult) {
		this.audio = audio;
		item = audioitem;
		result = trackloadresult;
	} final AudioItem item;
	final TrackMetadata result;
}
