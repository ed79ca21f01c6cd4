/*
 * Removes dialog 3, copies the fetched metadata into the activity, resets the scroll offset and
 * sets showingTrackInfo, then shows dialog 2 and finally calls hasNewHtmlOf with the item's URI.
 */
package com.CYNEREN.SABAH;

//displays track info dialog if track data was obtained
final class PlayTrackRunnable2 implements Runnable
{
	final Audio140654 audio;
	final AudioItem item;
	final TrackMetadata result;

	PlayTrackRunnable2(Audio140654 audio, final AudioItem item, final TrackMetadata result)
	{
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Audio140654.applyTrackMetadata(audio, item, result);
		Audio140654.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio140654.hasNewHtmlOf(audio, item.getUri());
	}
}
