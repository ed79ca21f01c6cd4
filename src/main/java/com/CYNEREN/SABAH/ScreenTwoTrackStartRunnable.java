/*
 * For a track with resolved metadata, this removes dialog 3, loads the track info, and calls
 * clearTrackInfoScrollY before showing info dialog 2. It then calls isNewBad7Uri with the track's
 * URI.
 */
package com.CYNEREN.SABAH;

final class ScreenTwoTrackStartRunnable implements Runnable {
	final Audio140776 activity;
	final AudioItem track;
	final TrackMetadata resolvedTrack;

	ScreenTwoTrackStartRunnable(Audio140776 audio, AudioItem item, TrackMetadata metadata) {
		activity = audio;
		track = item;
		resolvedTrack = metadata;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio140776.loadTrackInfo(activity, track, resolvedTrack);
		Audio140776.clearTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio140776.isNewBad7Uri(activity, track.getUri());
	}
}
