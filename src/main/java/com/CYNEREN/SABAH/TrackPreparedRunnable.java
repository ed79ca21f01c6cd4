/*
 * Closes dialog 3, lets the owner fill its track-info fields from the item and metadata, resets
 * the scroll offset to 0 and opens dialog 2.
 */
package com.CYNEREN.SABAH;

final class TrackPreparedRunnable implements Runnable
{
    final Audio140661 owner;
    final AudioItem item;
    final TrackMetadata callback;

    TrackPreparedRunnable(Audio140661 audio140661, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        owner = audio140661;
        item = audioitem;
        callback = trackmetadata;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.fillTrackInfo(item, callback);
        owner.trackInfoScrollY = 0;
        // Set before showDialog; DialogCancelListener4 and DialogClickListener5 clear it again.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
