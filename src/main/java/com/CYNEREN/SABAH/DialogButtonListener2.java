/*
 * Any button on the attached dialog clears showingTrackInfo; whichwhich is ignored, so every
 * button has the same effect.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogButtonListener2
        implements DialogInterface.OnClickListener {
    final Audio140670 audio;

    DialogButtonListener2(Audio140670 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichwhich) {
        audio.showingTrackInfo = false;
    }
}
