/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, undoing what the
 * track-info runnables set before opening dialog 2.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener
{
    final Audio140661 owner;

    DialogCancelListener4(Audio140661 audio140661)
    {
        owner = audio140661;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        owner.showingTrackInfo = false;
    }
}
