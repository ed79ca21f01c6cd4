/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast; a duration of 1 is
 * Toast.LENGTH_LONG.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoErrorRunnable6
        implements Runnable {
    final Audio140670 audio;

    TrackInfoErrorRunnable6(Audio140670 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
