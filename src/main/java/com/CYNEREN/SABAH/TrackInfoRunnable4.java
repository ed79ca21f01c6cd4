package com.CYNEREN.SABAH;

//Used to defer displaying track info until after dialog is dismissed
final class TrackInfoRunnable4 implements Runnable {
	final Audio140755 activity;
	final AudioItem item;

	TrackInfoRunnable4(Audio140755 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
    	// This path fills the dialog from the item alone. Artist, album, year and stream info are
    	// always blank.
    	activity.removeDialog(3);
    	activity.pendingItem = null;
    	
    	// The info task is released before the info fields are set.
    	activity.infoTask = null;
    	activity.trackInfoTitle = item.getTitle();

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";

    	activity.trackInfoShoutcast = "";
    	activity.trackInfoDescription = item.getDescription();
    	
    	activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
    	activity.showDialog(2);
	}

}
