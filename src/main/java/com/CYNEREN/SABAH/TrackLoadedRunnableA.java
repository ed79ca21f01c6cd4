/*
 * Shows dialog 2 for an item that has no fetched metadata. It removes dialog 3, clears the pending
 * item and task, takes title and description from the item, blanks artist, album, year and
 * shoutcast, and sets the scroll offset to 0.
 */
package com.CYNEREN.SABAH;

final class TrackLoadedRunnableA implements Runnable
{
	final Audio140653 audio;
	final AudioItem item;
	
	TrackLoadedRunnableA(Audio140653 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.gettingTrackInfoItem = null;
		audio.trackInfoTask = null;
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
}
