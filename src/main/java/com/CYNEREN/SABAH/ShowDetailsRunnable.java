package com.CYNEREN.SABAH;

final class ShowDetailsRunnable implements Runnable {
	final Audio140658 player;
	final AudioItem item;

	ShowDetailsRunnable(Audio140658 p, AudioItem i) { this.player = p; this.item = i; }

	@Override
	public final void run() {
		player.removeDialog(3);
		Audio140658.clearPendingItem(player);
		Audio140658.clearInfoTask(player);
		// Shows dialog 2 with only the item's title and description. The other fields are cleared so
		// earlier values do not show.
		player.infoTitle = item.getTitle();
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoComment = "";
		player.infoDescription = item.getDescription();
		Audio140658.resetTrackInfoScroll(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
