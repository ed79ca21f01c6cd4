/*
 * For a track with resolved metadata, this removes dialog 3, applies the track data with
 * postTrackInfo before updateInfoDialog and showDialog(2), and then requests caching for the
 * track's URI.
 */
package com.CYNEREN.SABAH;

final class ScreenOneTrackStartRunnable implements Runnable {
	final Audio140775 activity;
	final AudioItem track;
	final TrackMetadata resolvedTrack;

	ScreenOneTrackStartRunnable(Audio140775 audio, AudioItem item, TrackMetadata metadata) {
		activity = audio;
		track = item;
		resolvedTrack = metadata;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio140775.postTrackInfo(activity, track, resolvedTrack);
		Audio140775.updateInfoDialog(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio140775.requestCache(activity, track.getUri());
	}
}
