/*
 * Replaces dialog 3 with dialog 2, showing only the item's title and URI. The loading and track
 * info state are reset, the other fields are blanked, and showingTrackInfo is set before
 * showDialog(2).
 */
package com.CYNEREN.SABAH;

final class ResetTrackRunnable implements Runnable {
	final Audio140759 activity;
	final AudioItem item;
	
	ResetTrackRunnable(Audio140759 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {

		activity.removeDialog(3);
		
		Audio140759.clearLoadingState(activity);
		
		Audio140759.resetTrackInfoState(activity);
		
		activity.trackInfoTitle = item.getTitle();
		// Artist, album, year and shoutcast are emptied so that no values from an earlier track
		// remain.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUri();

		Audio140759.resetTrackInfoDialog(activity);
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
