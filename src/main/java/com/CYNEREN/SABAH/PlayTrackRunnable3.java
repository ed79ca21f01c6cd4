/*
 * Swaps dialog 3 for dialog 2. It applies the loaded metadata to the item, resets the info scroll
 * and marks track info as showing, then calls checkNewBadHtml with the item's key.
 */
package com.CYNEREN.SABAH;

final class PlayTrackRunnable3 implements Runnable {
	final Audio140658 player;
	final AudioItem item;
	final TrackMetadata result;

	PlayTrackRunnable3(Audio140658 p, AudioItem i, TrackMetadata r) { this.player = p; this.item = i; this.result = r; }

	@Override
	public final void run() {
		player.removeDialog(3);
		Audio140658.applyTrackMetadata(player, item, result);
		Audio140658.resetTrackInfoScroll(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
		Audio140658.checkNewBadHtml(player, item.getKey());
	}
}
