/*
 * Shows dialog 2 for an item with no fetched metadata. It clears the pending item, the task and
 * the scroll offset through Audio140654's helpers, takes title and description from the item, and
 * blanks artist, album, year and shoutcast.
 */
package com.CYNEREN.SABAH;

final class TrackLoadedRunnableB implements Runnable
{
	final Audio140654 audio;
	final AudioItem item;

	TrackLoadedRunnableB(Audio140654 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Audio140654.clearPendingTrackInfoItem(audio);
		Audio140654.clearTrackInfoTask(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio140654.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
