/*
 * Load listener bound to one item. A successful load hands the item and its metadata to the
 * owner's showTrackInfo. Errors with code -1 or -3 store the string argument in the owner's
 * lastHtml, and other codes change nothing.
 */
package com.CYNEREN.SABAH;

final class TrackCallbackAdapter implements TrackLoadListener
{
    final Audio140661 owner;
    final AudioItem item;

    TrackCallbackAdapter(Audio140661 audio140661, AudioItem audioitem)
    {
        owner = audio140661;
        item = audioitem;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata trackmetadata)
    {
        owner.showTrackInfo(item, trackmetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        switch(i)
        {
        case -3: 
        case -1: 
            owner.lastHtml = s;
            break;
        }
    }
}
