/*
 * When run, removes dialog 3 and passes the item and metadata to showTrackMetadata. It then resets
 * the track info dialog, marks it showing, shows dialog 2 and loads track info by the item's key.
 */
package com.CYNEREN.SABAH;

final class Audio140759TrackLoadRunnable implements Runnable {
	final Audio140759 activity;
	final AudioItem item;
	final TrackMetadata result;
	
	Audio140759TrackLoadRunnable(Audio140759 activity, AudioItem item,
			TrackMetadata result) {

		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		
		activity.removeDialog(3);
		
		Audio140759.showTrackMetadata(activity, item, result);
		
		Audio140759.resetTrackInfoDialog(activity);

		activity.showingTrackInfo = true;
		activity.showDialog(2);
		
		Audio140759.loadTrackInfo(activity, item.getKey());
	}
}
