package com.CYNEREN.SABAH;

final class PlayTrackRunnableAlt implements Runnable {
	final Audio140659 player;
	final AudioItem item;
	final TrackMetadata result;

	PlayTrackRunnableAlt(Audio140659 p, AudioItem i, TrackMetadata r) { this.player = p; this.item = i; this.result = r; }

	@Override
	public final void run() {
		player.removeDialog(3);
		Audio140659.access$3200(player, item, result);
		Audio140659.access$4600(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
		Audio140659.access$4100(player, item.getId());
	}
}
