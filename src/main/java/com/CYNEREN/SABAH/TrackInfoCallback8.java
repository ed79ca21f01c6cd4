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
		// A null result blanks artist, album and genre. Title and description always come from the
		// item, and the comment is always cleared.
		activity.removeDialog(3);
    	activity.stopLoadingInfo();
    	
    	activity.infoTitle = item.getTitle();

    	if (result != null) {
    		activity.infoArtist = result.getArtist();
    		activity.infoAlbum = result.getAlbum();
    		activity.infoGenre = result.getGenre();
    	}
    	else {
    		activity.infoArtist = "";
    		activity.infoAlbum = "";
    		activity.infoGenre = "";
    	}
    	

    	activity.infoComment = "";
    	activity.infoDescription = item.getDescription();
    	
    	activity.prepareInfoDialog();
    	activity.showingTrackInfo = true;
    	// The info task is released before dialog 2 is shown.
    	activity.releaseInfoTask();
    	
    	activity.showDialog(2);
	}
	
}
