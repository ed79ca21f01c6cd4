/*
 * Runnable that swaps dialog 3 for dialog 2 once the result is stored through applyTrackMetadata.
 */
package com.CYNEREN.SABAH;

/**
 * Applies loaded metadata and shows the info dialog.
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
		audio.removeDialog(3);
		
		audio.applyTrackMetadata(item, result);
		// Resetting the offset means a later ScrollToLastPosition2 run scrolls to the top.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
	
	private final Audio140660 audio;
	private final AudioItem item;
	private final TrackMetadata result;
}
