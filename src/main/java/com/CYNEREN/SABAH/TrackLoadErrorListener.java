/*
 * Passes loaded metadata for one track to applyTrackMetadata; on error codes -1 or -3 it stores
 * the failing URL in lastBad7Html, and other codes are ignored.
 */
package com.CYNEREN.SABAH;

final class TrackLoadErrorListener implements TrackLoadListener {
	final Audio140775 activity;
	final AudioItem track;

	TrackLoadErrorListener(Audio140775 audio, AudioItem item) {
		activity = audio;
		track = item;
	}

	@Override
	public final void onTrackLoaded(TrackMetadata metadata) {
		Audio140775.applyTrackMetadata(activity, track, metadata);
	}

	@Override
	public final void onError(String urlString, int errorCode) {
		String message = "onError: " + errorCode + " for: " + urlString;
		switch (errorCode) {
		// For example, onError(url, -3) stores url, while a code of -2 leaves lastBad7Html
		// unchanged.
		case -3:
		case -1:
			activity.lastBad7Html = urlString;
			break;
		default:
			break;
		}
	}
}
