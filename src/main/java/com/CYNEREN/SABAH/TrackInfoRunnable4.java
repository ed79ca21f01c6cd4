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
    	// This path fills the dialog from the item alone. Artist, album, genre and comment are
    	// always blank.
    	activity.removeDialog(3);
    	activity.stopLoadingInfo();
    	
    	// The info task is released before the info fields are set.
    	activity.releaseInfoTask();
    	activity.infoTitle = item.getTitle();

		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";

    	activity.infoComment = "";
    	activity.infoDescription = item.getDescription();
    	
    	activity.prepareInfoDialog();
        activity.showingTrackInfo = true;
    	activity.showDialog(2);
	}

}
