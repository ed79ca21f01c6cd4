package com.CYNEREN.SABAH;

/**
 * Shows the info dialog with only the item's own title and description when its file could not
 * be opened.
 */
final class Audio140776AssetErrorRunnable implements Runnable {
	Audio140776AssetErrorRunnable(Audio140776 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	public final void run() {
		owner.removeDialog(3);
		Audio140776.loadTrackInfo(owner, item, null);
		Audio140776.clearTrackInfoScrollY(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

	private final Audio140776 owner;
	private final AudioItem item;
}
