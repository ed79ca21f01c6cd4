/*
 * Closes Audio140656's loading dialog 3 and shows a long toast saying the track info could not be
 * loaded.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {
final Audio140656 owner;
ShowTrackInfoErrorTask(Audio140656 owner) {this.owner = owner;}
public final void run() {
        owner.removeDialog(3);
        Toast.makeText
                (owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show( );
    }
}
