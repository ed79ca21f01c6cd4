/*
 * Sets the Audio140766 screen's showingTrackInfo flag back to false on a click of any dialog
 * button; the which value is ignored.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogClickListener23 implements DialogInterface.OnClickListener {
    final Audio140766 audio;

    DialogClickListener23(Audio140766 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
