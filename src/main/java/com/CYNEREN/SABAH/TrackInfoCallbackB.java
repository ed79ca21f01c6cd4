/*
 * Works like TrackInfoCallbackA, but clears the pending item, the scroll offset and the task
 * through Audio140654's static helpers before showing dialog 2.
 */
package com.CYNEREN.SABAH;

//displays track info dialog once track info was loaded
final class TrackInfoCallbackB implements TrackInfoListener
{
	final AudioItem item;
	final Audio140654 audio;

	TrackInfoCallbackB(Audio140654 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo lastTrackInfo)
	{
		audio.removeDialog(3);
		Audio140654.clearPendingTrackInfoItem(audio);
		audio.trackInfoTitle = item.getTitle();
		// Without a TrackInfo, artist, album and year become empty strings rather than keeping the
		// previous track's values.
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
		Audio140654.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		// The task is cleared before showDialog, so a later CancelTaskListenerB sees no task and
		// does nothing.
		Audio140654.clearTrackInfoTask(audio);
		audio.showDialog(2);
	}
}
