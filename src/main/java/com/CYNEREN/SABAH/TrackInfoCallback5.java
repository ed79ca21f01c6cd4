/*
 * Listener bound to one item. When track info arrives it closes dialog 3, clears the task and
 * pending item, fills the owner's track-info fields and opens dialog 2.
 */
package com.CYNEREN.SABAH;

final class TrackInfoCallback5 implements TrackInfoListener
{
    final Audio140661 owner;
    final AudioItem item;

    TrackInfoCallback5(Audio140661 audio140661, AudioItem audioitem)
    {
        owner = audio140661;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings; title and description
        // always come from the item, and the shoutcast field is always blank.
        if(trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.getArtist();
            owner.trackInfoAlbum = trackinfo.getAlbum();
            owner.trackInfoYear = trackinfo.getYear();
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingTrackItem = null;
        owner.showDialog(2);
    }
}
