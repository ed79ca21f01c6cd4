/*
 * Shows info dialog 2 for a track without metadata. Dialog 3 is removed, only the title and
 * description are filled, and the other fields are set to empty strings, as MetadataLoadListener
 * does for a null result. The info task reference is cleared before the fields are set.
 */
package com.CYNEREN.SABAH;

final class ScreenOneTrackInfoRunnable implements Runnable {
	final Audio140775 activity;
	final AudioItem track;

	ScreenOneTrackInfoRunnable(Audio140775 audio, AudioItem item) {
		activity = audio;
		track = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio140775.resetTrackInfo(activity);
		Audio140775.clearInfoTask(activity);
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoExtra = track.getDescription();
		Audio140775.updateInfoDialog(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
