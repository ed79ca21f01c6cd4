/*
 * Clears the owner's showingTrackInfo flag on any button press, since the button index is ignored.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener
{
    final Audio140661 owner;

    DialogClickListener5(Audio140661 audio140661)
    {
        owner = audio140661;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.showingTrackInfo = false;
    }
}
