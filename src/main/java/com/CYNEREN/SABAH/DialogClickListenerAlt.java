/*
 * Any button click on the dialog, whichever button it is, clears showingTrackInfo on the
 * Audio140669 activity.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio140669 audio;

    DialogClickListenerAlt(Audio140669 audio1) { audio = audio1; }

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
