/*
 * Forwards the item's loaded metadata to Audio140759.onTrackMetadata.
 */
package com.CYNEREN.SABAH;

final class TrackCallback implements TrackLoadListener {
	final Audio140759 activity;
	final AudioItem item;
	
	TrackCallback(Audio140759 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(TrackMetadata metadata) {
		
		Audio140759.onTrackMetadata(activity, item, metadata);
	}

	@Override
	public final void onError(
			String msg, int resultCode) { 
		
		String logMessage = "onError: " + resultCode + " for: " + msg;

		// For result codes -3 and -1 the message is stored in activity.lastErrorKey; any other
		// code changes nothing.
		switch (resultCode) {
			
			case -3:
			case -1:
				activity.lastErrorKey = msg;
				break;
		}
	}
}
