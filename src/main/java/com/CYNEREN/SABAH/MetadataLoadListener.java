/*
 * Receives the metadata lookup result for one track, fills the activity's track-info fields from
 * it, and swaps dialog 3 for info dialog 2.
 */
package com.CYNEREN.SABAH;

final class MetadataLoadListener implements TrackInfoListener {
	final Audio140775 activity;
	final AudioItem track;

	MetadataLoadListener(Audio140775 audio, AudioItem item) {
		activity = audio;
		track = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo metadata) {
		activity.removeDialog(3);
		Audio140775.resetTrackInfo(activity);
		activity.trackInfoTitle = track.getTitle();
		// A null result gives empty strings for artist, album and year; the title and description
		// always come from the track itself.
		if (metadata != null) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoYear = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoArtist = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoExtra = track.getDescription();
		Audio140775.updateInfoDialog(activity);
		activity.showingTrackInfo = true;
		Audio140775.clearInfoTask(activity);
		activity.showDialog(2);
	}
}
