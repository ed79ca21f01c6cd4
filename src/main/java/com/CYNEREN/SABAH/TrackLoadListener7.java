/*
 * Turns a TrackInfo result into the track info dialog. Dialog 3 is removed, the title and URI come
 * from the item, and artist, album and year come from info.
 */
package com.CYNEREN.SABAH;

final class TrackLoadListener7
implements TrackInfoListener {
	
	final Audio140759 activity;
	final AudioItem item;
	
	TrackLoadListener7(Audio140759 activity, AudioItem item) {
		
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {

		activity.removeDialog(3);
		
		Audio140759.clearLoadingState(activity);
		
		activity.trackInfoTitle = item.getTitle();
		
		// When info is null, artist, album and year become empty strings while the item's title is
		// still shown.
		if (info == null) {
			
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		else {
			
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		
		// Shoutcast is always blanked, whatever info holds.
		activity.trackInfoShoutcast = "";
		
		activity.trackInfoUrl = item.getUri();
		
		Audio140759.resetTrackInfoDialog(activity);

		activity.showingTrackInfo = true;
		
		// Here the state reset runs after showingTrackInfo is set and just before dialog 2 opens.
		Audio140759.resetTrackInfoState(activity);
		
		activity.showDialog(2);
	}
}
