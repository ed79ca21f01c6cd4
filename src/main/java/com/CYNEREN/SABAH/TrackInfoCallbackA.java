/*
 * Replaces dialog 3 with dialog 2, filling the track fields from the item and the optional
 * TrackInfo.
 */
package com.CYNEREN.SABAH;

//displays track info dialog once track info was loaded
final class TrackInfoCallbackA implements TrackInfoListener
{
	final AudioItem item;
	final Audio140653 audio;

	TrackInfoCallbackA(Audio140653 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo lastTrackInfo)
	{
		audio.removeDialog(3);
		audio.gettingTrackInfoItem = null;
		audio.trackInfoTitle = item.getTitle();
		// A null TrackInfo sets artist, album and year to empty strings, so values from a
		// previously shown track never carry over.
		if (lastTrackInfo != null)
		{
			audio.trackInfoArtist = lastTrackInfo.getArtist();
			audio.trackInfoAlbum = lastTrackInfo.getAlbum();
			audio.trackInfoYear = lastTrackInfo.getYear();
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
		// Clearing trackInfoTask before showDialog means a later cancel handled by
		// CancelTaskListenerA finds no task to stop.
		audio.trackInfoTask = null;
		audio.showDialog(2);
	}
}
