package com.CYNEREN.SABAH;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class PlayerInfoFailedTask implements Runnable {
    final Audio140762 audio;

    PlayerInfoFailedTask(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
