package com.CYNEREN.SABAH;

/**
 * Shows the info dialog with only the item's own title and description, with every looked-up field
 * blank.
 */
final class ShowTrackInfoTask3 implements Runnable
{
	ShowTrackInfoTask3(Audio140659 owner, AudioItem item)
	{
		audio = owner;
		this.item = item;
	}
	
	public final void run()
	{
		// Removes the progress dialog first so dialog 3 and dialog 2 are never shown together.
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.infoTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
	
	private final Audio140659 audio;
	private final AudioItem item;
}
