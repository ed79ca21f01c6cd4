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
		// Dialog 3 is removed before the metadata is shown in dialog 2. Caching of the track's url
		// starts last.
		audio.removeDialog(3);
		Audio140664.showTrackMetadata(audio, item, callback);
		Audio140664.refreshTrackDisplay(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio140664.startCacheRequest(audio, item.getUrl());
	}
}
