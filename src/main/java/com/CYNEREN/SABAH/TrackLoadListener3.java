/*
 * Passes loaded metadata for the item to showTrackMetadata; on errors, only some codes leave a
 * trace.
 */
package com.CYNEREN.SABAH;

final class TrackLoadListener3 implements TrackLoadListener {
	final Audio140664 audio;
	final AudioItem item;

	TrackLoadListener3(Audio140664 audio140664, AudioItem audioitem) {
		audio = audio140664;
		item = audioitem;
	}

	@Override
	public final void onTrackLoaded(TrackMetadata trackmetadata) {
		audio.showTrackMetadata(item, trackmetadata);
	}

	@Override
	public final void onError(String source, int errorCode) {
		String message = (new StringBuilder()).append("onError: ").append(errorCode)
				.append(" for: ").append(source).toString();
		// Codes -1 and -3 store source in lastBadHtml; any other code changes nothing.
		switch (errorCode) {
		case -3:
		case -1:
			audio.lastBadHtml = source;
			return;
		}
	}
}
