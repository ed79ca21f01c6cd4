/*
 * Forwards loaded metadata, with the item captured at construction, to onTrackInfoLoaded.
 */
package com.CYNEREN.SABAH;

final class TrackLoadListener2 implements TrackLoadListener
{
	TrackLoadListener2(Audio140659 owner, AudioItem info)
	{
		audio = owner;
		item = info;
	}

	@Override
	public final void onTrackLoaded(TrackMetadata result)
	{
		audio.onTrackInfoLoaded(item, result);
	}

	@Override
	public final void onError(String html, int errorCode)
	{
		String msg = "onError: " + errorCode + " for: " + html;
		// Only codes -1 and -3 keep the HTML in lastHtml; any other code is dropped.
		switch (errorCode)
		{
		case -3:
		case -1:
			audio.lastHtml = html;
			break;
		}
	}
	
	private final Audio140659 audio;
	private final AudioItem item;
}
