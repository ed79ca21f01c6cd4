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
        Audio140661.resetTrackInfoLoad(owner);
        Audio140661.clearTrackInfo(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoUrl = item.getUrl();
        Audio140661.updateTrackInfoDialog(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
