package com.CYNEREN.SABAH;

/**
 * Opens dialog 2 with only title and description, clearing the other fields so nothing from a
 * previous track shows.
 */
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
		audio.removeTrackInfoLoadPending();
		audio.cancelNowPlayingTimer();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.resetTrackInfoScroll();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
