package com.CYNEREN.SABAH;

/** Receives the tags that MetadataTask or StreamInfoTask read from a file track. */
interface TrackInfoListener {
	void onTrackInfo(TrackInfo info);
}
