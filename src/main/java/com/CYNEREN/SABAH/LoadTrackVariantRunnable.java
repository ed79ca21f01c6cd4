package com.CYNEREN.SABAH;

//Used to defer displaying track info until after dialog is dismissed
final class LoadTrackVariantRunnable implements Runnable {
	final Audio140756 activity;
	final AudioItem item;
	final TrackMetadata result;

	LoadTrackVariantRunnable(Audio140756 activity, AudioItem item, TrackMetadata result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	@Override
	public void run() {
    	// Dialog 3 is removed before dialog 2 is prepared and shown.
    	activity.removeDialog(3);
    	
    	activity.setTrackInfo(item, result);
    	activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
    	activity.showDialog(2);
	}

}
