/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoErrorRunnable8 implements Runnable {
    TrackInfoErrorRunnable8(Audio140752 a) {
        audio = a;
    }

    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio140752 audio;
}
