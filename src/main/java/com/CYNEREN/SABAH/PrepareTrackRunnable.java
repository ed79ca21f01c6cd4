package com.CYNEREN.SABAH;

final class PrepareTrackRunnable implements Runnable {
	final Audio140764 audio;

	/**
	 * Dialog 3 is closed before dialog 2 opens, and hasNewBadHtml gets the URL only afterwards.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio140764.fillStreamTrackInfo(audio, item, result);
		Audio140764.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio140764.hasNewBadHtml(audio, item.getUri());
	}

	PrepareTrackRunnable(Audio140764 audio, AudioItem audioitem,
			TrackMetadata trackloadresult) {
		this.audio = audio;
		item = audioitem;
		result = trackloadresult;
	} final AudioItem item;
	final TrackMetadata result;
}
