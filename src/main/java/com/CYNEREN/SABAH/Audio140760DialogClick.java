/*
 * Clears showingTrackInfo on any button click; the button that was pressed is ignored.
 */
package com.CYNEREN.SABAH;

final class Audio140760DialogClick implements android.content.DialogInterface.OnClickListener {
    final Audio140760 audio;

    Audio140760DialogClick(Audio140760 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
