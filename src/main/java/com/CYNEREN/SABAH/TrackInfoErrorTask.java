/*
 * Removes Audio140765's dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audio140765 audio;

    TrackInfoErrorTask(Audio140765 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
