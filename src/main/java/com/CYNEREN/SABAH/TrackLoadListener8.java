/*
 * Hands a loaded track and its item to scheduleTrackInfo.
 */
package com.CYNEREN.SABAH;

final class TrackLoadListener8 implements TrackLoadListener {
	final Audio140764 audio;

	public final void onTrackLoaded(TrackMetadata ofs) {
		Audio140764.scheduleTrackInfo(audio, item, ofs);
	}

	public final void onError(String s, int i) {
		String message = "onError: " + i + " for: " + s;

		// Codes -1 and -3 store the string in lastBadHtml; any other code changes nothing.
		switch (i) {
		case -1:
			audio.lastBadHtml = s;
			break;
		case -3:
			audio.lastBadHtml = s;
			break;
		case -2:
		}
	}

	TrackLoadListener8(Audio140764 audio, AudioItem audioitem) {
		this.audio = audio;
		item = audioitem;
	}

	final AudioItem item;
}
