/*
 * Updates Audio140657's seek bar and time text from the audio service's position, with formatTime
 * for the text. While playing, it reposts owner.seekUpdater after 1000 ms. It does nothing without
 * a service.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdater22 implements Runnable {
final Audio140657 owner;
ProgressUpdater22(Audio140657 owner) {this.owner = owner;}
public final void run() {
        if (owner.audioService!=null) {
                if (owner.seekBar!=null) {
                        int position = owner.audioService.getPosition( );
                        // A position of -1 goes to the bar as is, and the text shows "0:00".
                        if (position!=-1) {
                                owner.seekBar.setProgress(position);
                                owner.setCurrentTimeText
                                        (Audio140657.formatTime(position)
                                        );
                            } else {
                                owner.seekBar.setProgress(position);
                                owner.setCurrentTimeText("0:00");
                            }
                        // The repost depends on isPlaying at the moment of this run, so a pause
                        // ends the cycle.
                        if (owner.audioService.isPlaying( )) {
                                owner.seekBar.postDelayed(owner.seekUpdater, 1000);
                            }
                    } else {
                        // Without a seek bar only the playback-log switch is read.
                        Audio140657.isPlaybackLogEnabled( );
                    }
            }
    }
}
