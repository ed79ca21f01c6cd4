package com.CYNEREN.SABAH;

/**
 * Applies loaded metadata, shows the info dialog and then loads the cache entry for the item's id.
 */
final class PlayTrackTask implements Runnable
{
	PlayTrackTask(Audio140660 owner, AudioItem item, TrackMetadata result)
	{
		audio = owner;
		this.item = item;
		this.result = result;
	}

	public final void run()
	{
		// The progress dialog goes before the info dialog opens.
		audio.removeDialog(3);
		
		Audio140660.applyTrackMetadata(audio, item, result);
		Audio140660.refreshTrackInfo(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		String imgId = item.b();
		
		Audio140660.loadItemCache(audio, imgId);
	}
	
	private final Audio140660 audio;
	private final AudioItem item;
	private final TrackMetadata result;
}
