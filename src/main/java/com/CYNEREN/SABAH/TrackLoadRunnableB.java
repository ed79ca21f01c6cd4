/*
 * Shows Audio140760's track info dialog once metadata is ready. Dialog 3 is removed, setTrackInfo
 * fills the fields from the item and result, and showingTrackInfo is set before showDialog(2).
 */
package com.CYNEREN.SABAH;

final class TrackLoadRunnableB implements Runnable {
	final Audio140760 activity;
	final AudioItem item;
	final TrackMetadata result;
	
	TrackLoadRunnableB(Audio140760 activity, AudioItem item,
			TrackMetadata result) {

		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		
		// Dialog 3 closes before dialog 2 opens.
		activity.removeDialog(3);
		
		activity.setTrackInfo(item, result);
		
		// The saved scroll offset goes back to 0 for each newly loaded track.
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.showDialog(2);

	}
}
