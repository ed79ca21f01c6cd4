package com.CYNEREN.SABAH;

final class TrackInfoCallback8 implements
		TrackInfoListener {
	final Audio140755 activity;
	final AudioItem item;
	
	TrackInfoCallback8(Audio140755 target, AudioItem item) {
		activity = target;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo result) {
		// A null result blanks artist, album and year. Title and description always come from the
		// item, and the stream info is always cleared.
		activity.removeDialog(3);
    	activity.pendingItem = null;
    	
    	activity.trackInfoTitle = item.getTitle();

    	if (result != null) {
    		activity.trackInfoArtist = result.getArtist();
    		activity.trackInfoAlbum = result.getAlbum();
    		activity.trackInfoYear = result.getYear();
    	}
    	else {
    		activity.trackInfoArtist = "";
    		activity.trackInfoAlbum = "";
    		activity.trackInfoYear = "";
    	}
    	

    	activity.trackInfoShoutcast = "";
    	activity.trackInfoDescription = item.getDescription();
    	
    	activity.trackInfoScrollY = 0;
    	activity.showingTrackInfo = true;
    	// The info task is released before dialog 2 is shown.
    	activity.infoTask = null;
    	
    	activity.showDialog(2);
	}
	
}
