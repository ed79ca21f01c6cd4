/*
 * Closes dialog 3, stores the item's metadata and resets the scroll offset through the owner's
 * static helpers, then opens dialog 2.
 */
package com.CYNEREN.SABAH;

final class TrackPreparedRunnableSecond implements Runnable
{
    final Audio140662 owner;
    final AudioItem item;
    final TrackMetadata callback;

    TrackPreparedRunnableSecond(Audio140662 audio140662, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        owner = audio140662;
        item = audioitem;
        callback = trackmetadata;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audio140662.storeTrackInfo(owner, item, callback);
        Audio140662.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        // Called after the dialog is requested, with the item's URI; its return value is not used.
        Audio140662.isCached(owner, item.getUri());
    }
}
