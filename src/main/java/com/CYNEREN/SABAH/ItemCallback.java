/*
 * Receives the load result for one item. Success passes the item and its metadata to
 * postTrackInfo. Error values -1 and -3 store the song id in lastErrorTrackId, and any other value
 * leaves state unchanged.
 */
package com.CYNEREN.SABAH;

final class ItemCallback implements TrackLoadListener {
	final Audio140658 player;
	final AudioItem item;

	ItemCallback(Audio140658 p, AudioItem i) { this.player = p; this.item = i; }

	@Override
	public final void onTrackLoaded(TrackMetadata result) {
		Audio140658.postTrackInfo(player, item, result);
	}

	@Override
	public final void onError(String songId, int errval) {
		String message = "onError: " + errval + " for: " + songId;
		switch (errval) {
			case -1: player.lastErrorTrackId = songId; break;
			case -3: player.lastErrorTrackId = songId; break;
		}
	}
}
