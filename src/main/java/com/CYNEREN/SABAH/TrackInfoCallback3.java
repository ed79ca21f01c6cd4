package com.CYNEREN.SABAH;

final class TrackInfoCallback3 implements TrackInfoListener {
	final Audio140658 player;
	final AudioItem item;

	TrackInfoCallback3(Audio140658 p, AudioItem i) { this.player = p; this.item = i; }

	@Override
	public final void onTrackInfo(TrackInfo result) {
		player.removeDialog(3);
		Audio140658.clearPendingItem(player);
		player.infoTitle = item.getTitle();
		// A null result leaves artist, album and year empty. The comment is always cleared, and
		// title and description come from the item.
		if (result != null) {
			player.infoArtist = result.getArtist();
			player.infoAlbum = result.getAlbum();
			player.infoYear = result.getYear();
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		player.infoComment = "";
		player.infoDescription = item.getDescription();
		Audio140658.resetTrackInfoScroll(player);
		player.showingTrackInfo = true;
		Audio140658.clearInfoTask(player);
		player.showDialog(2);
	}
}
