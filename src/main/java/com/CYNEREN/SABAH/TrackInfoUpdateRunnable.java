/*
 * Clears the running task and pending item, closes dialog 3, and opens dialog 2 showing only the
 * item's own title and description, with artist, album, year and shoutcast blanked.
 */
package com.CYNEREN.SABAH;

final class TrackInfoUpdateRunnable implements Runnable
{
    final Audio140661 owner;
    final AudioItem item;

    TrackInfoUpdateRunnable(Audio140661 audio140661, AudioItem audioitem)
    {
        owner = audio140661;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.pendingTrackItem = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // An offset of 0 makes ScrollRunnable7 scroll the info view back to the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
