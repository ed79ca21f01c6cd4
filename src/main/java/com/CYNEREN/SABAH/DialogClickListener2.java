/*
 * Any button click on its dialog clears showingTrackInfo; which button was pressed (paramInt) is
 * ignored.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio140647 audio;

    DialogClickListener2(Audio140647 paramAudio140647) {
        this.audio = paramAudio140647;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface,
                              int paramInt) {
        this.audio.showingTrackInfo = false;
    }
}
