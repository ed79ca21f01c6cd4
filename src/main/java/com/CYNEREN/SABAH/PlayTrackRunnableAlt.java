/*
 * Replaces dialog 3 with dialog 2. It stores the item's loaded info, resets the scroll to the top
 * and marks it showing, then calls isNewHtml with the item's URI.
 */
package com.CYNEREN.SABAH;

final class PlayTrackRunnableAlt implements Runnable {
	final Audio140659 player;
	final AudioItem item;
	final TrackMetadata result;

	PlayTrackRunnableAlt(Audio140659 p, AudioItem i, TrackMetadata r) { this.player = p; this.item = i; this.result = r; }

	@Override
	public final void run() {
		player.removeDialog(3);
		player.setTrackInfo(item, result);
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
		player.isNewHtml(item.getUri());
	}
}
