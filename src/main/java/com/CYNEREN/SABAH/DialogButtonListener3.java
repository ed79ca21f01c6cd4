/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it is attached to gets a button
 * click, whichever button was pressed.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogButtonListener3 implements
        android.content.DialogInterface.OnClickListener {
    DialogButtonListener3(Audio140752 a) {
        audio = a;
    }

    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }

    private final Audio140752 audio;
}
