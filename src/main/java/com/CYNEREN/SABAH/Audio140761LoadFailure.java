/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class Audio140761LoadFailure implements Runnable {
    final Audio140761 audio;

    Audio140761LoadFailure(Audio140761 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
