/*
 * Stores looked-up details for the captured item, clears trackInfoItem and infoTask, and shows
 * dialog 2 after removing dialog 3.
 */
package com.CYNEREN.SABAH;

final class TrackInfoCallback4 implements TrackInfoListener
{
	TrackInfoCallback4(Audio140659 owner, AudioItem item)
	{
		audio = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		
		audio.trackInfoTitle = item.getTitle();
		
		// With a null result, artist, album and year stay blank; shoutcast is always blank, and
		// title and description come from the item.
		if (info != null)
		{
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.infoTask = null;
		audio.showDialog(2);
	}
	
	private final Audio140659 audio;
	private final AudioItem item;
}
