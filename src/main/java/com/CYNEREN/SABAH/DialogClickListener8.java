/*
 * Sets the Audio140765 screen's showingTrackInfo flag back to false on a click of any dialog
 * button; the which value is ignored.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogClickListener8 implements DialogInterface.OnClickListener {
    final Audio140765 audio;

    DialogClickListener8(Audio140765 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
