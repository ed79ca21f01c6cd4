/*
 * Clears showingTrackInfo on a click of any button of the attached dialog, whichever button it
 * was.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class PlayerClickListener implements DialogInterface.OnClickListener {
    final Audio140762 audio;

    PlayerClickListener(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
