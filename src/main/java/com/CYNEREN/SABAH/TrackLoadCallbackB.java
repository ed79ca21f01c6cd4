package com.CYNEREN.SABAH;

/**
 * Passes metadata loaded for the item back to the activity.
 */
final class TrackLoadCallbackB implements TrackLoadListener
{
	final AudioItem item;
	final Audio140654 audio;

	TrackLoadCallbackB(Audio140654 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackMetadata result)
	{
		Audio140654.updateTrackInfoOf(audio, item, result);
	}
	
	@Override
	public final void onError(String url, int errorCode)
	{
		String descr = "onError: " + errorCode + " for: " + url;
		
		// Only error codes -3 and -1 store the URL in lastBadHtml; other codes are ignored.
		switch (errorCode)
		{
			case -3:
			case -1:
			{
				audio.lastBadHtml = url;
				break;
			}
		}
	}
}
