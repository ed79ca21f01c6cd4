package com.CYNEREN.SABAH;

final class TrackLoadCallback implements
		TrackLoadListener {
	final Audio140755 activity;
	final AudioItem item;
	TrackLoadCallback(Audio140755 target, AudioItem item) {
		activity = target;
		this.item = item;
	}

	@Override
	public void onTrackLoaded(TrackMetadata result) {
		activity.postTrackInfo(item, result);
	}

	@Override
	public void onError(String path, int errorCode) {
		String message = "onError: " + errorCode + " for: " + path;
		
		// Only codes -3 and -1 record the path in lastBadHtml. Other codes leave it unchanged.
		switch (errorCode) {
			case -3:
			case -1:
				activity.lastBadHtml = path;
				break;
		}
		
	}

}
