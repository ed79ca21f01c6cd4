/*
 * Hands an item and its fetched metadata to the activity, which stores them as track info, then
 * opens dialog 2 scrolled to the top with the info flagged as showing.
 */
package com.CYNEREN.SABAH;

final class LoadTrackRunnable2 implements Runnable {
    LoadTrackRunnable2(Audio140752 a, AudioItem i, TrackMetadata r) {
        audio = a;
        item = i;
        result = r;
    }

    @Override 
    @SuppressWarnings("deprecation")
    public void run() {
    	// Dialog 3 is removed before dialog 2 shows the fetched metadata.
    	audio.removeDialog(3);
		audio.setTrackInfo(item, result);
		audio.infoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

    private final Audio140752 audio;
	private final AudioItem item;
	private final TrackMetadata result;
}
