/*
 * Shows track info for one item on the Audio140665 screen. It passes the item and callback to
 * fillTrackInfo, calls resetTrackInfoScroll, raises showingTrackInfo and shows dialog 2.
 */
package com.CYNEREN.SABAH;

final class PlayTrackRunnable22 implements Runnable {
	final Audio140665 audio;
	final AudioItem item;
	final TrackMetadata callback;

	PlayTrackRunnable22(Audio140665 audio140665, AudioItem audioitem,
			TrackMetadata trackmetadata) {
		audio = audio140665;
		item = audioitem;
		callback = trackmetadata;
	}


	@Override
	public final void run() {
		// Dialog 3 is removed before the track info is posted to dialog 2.
		audio.removeDialog(3);
		Audio140665.fillTrackInfo(audio, item, callback);
		Audio140665.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
