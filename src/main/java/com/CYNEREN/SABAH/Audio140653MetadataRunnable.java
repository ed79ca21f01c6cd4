package com.CYNEREN.SABAH;

/**
 * Swaps the progress dialog (3) for the track info dialog (2), filled from the fetched stream
 * metadata.
 */
final class Audio140653MetadataRunnable implements Runnable
{
	final Audio140653 activity;
	final AudioItem item;
	final TrackMetadata metadata;

	Audio140653MetadataRunnable(Audio140653 activity, AudioItem item, TrackMetadata metadata)
	{
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.applyMetadata(item, metadata);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
