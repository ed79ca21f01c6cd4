package com.CYNEREN.SABAH;

/**
 * Passes metadata loaded for the item back to the activity.
 */
final class TrackLoadCallbackA implements TrackLoadListener
{
	final AudioItem item;
	final Audio140653 audio;

	TrackLoadCallbackA(Audio140653 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackMetadata result)
	{
		audio.postMetadata(item, result);
	}
	
	@Override
	public final void onError(String url, int errorCode)
	{
		String descr = "onError: " + errorCode + " for: " + url;
		
		// Only error codes -3 and -1 store the URL in lastBad7Html; other codes are ignored.
		switch (errorCode)
		{
			case -3:
			case -1:
			{
				audio.lastBad7Html = url;
				break;
			}
		}
	}
}
