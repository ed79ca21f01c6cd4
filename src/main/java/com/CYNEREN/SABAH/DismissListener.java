/*
 * Clears Audio140656's showingTrackInfo flag when the track-info dialog's button is clicked, just
 * as cancelling does.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
final Audio140656 owner;
DismissListener(Audio140656 owner) {this.owner = owner;}
public final void onClick(DialogInterface dialog, int which) {
    owner.showingTrackInfo = false;
    }
}
