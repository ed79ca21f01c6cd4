/*
 * Clears showingTrackInfo whichever dialog button is pressed; callbacks set it true before
 * showDialog(2).
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogClickListener22 implements DialogInterface.OnClickListener {
    DialogClickListener22(Audio140660 owner) {
        audio = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }

    private final Audio140660 audio;
}
