/*
 * Shows dialog 2 for the item. setTrackInfo stores its metadata, and the scroll offset is set to 0
 * so the dialog opens at the top. showingTrackInfo is then raised.
 */
package com.CYNEREN.SABAH;

final class PlayTrackRunnable4 implements Runnable {
	final Audio140664 audio;
	final AudioItem item;
	final TrackMetadata callback;

	PlayTrackRunnable4(Audio140664 audio140664, AudioItem audioitem,
			TrackMetadata trackmetadata) {
		audio = audio140664;
		item = audioitem;
		callback = trackmetadata;
	}


	@Override
	public final void run() {
		// Dialog 3 is removed before the metadata is shown in dialog 2.
		audio.removeDialog(3);
		audio.setTrackInfo(item, callback);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
