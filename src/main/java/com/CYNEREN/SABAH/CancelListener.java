/*
 * Clears Audio140656's showingTrackInfo flag when the track-info dialog is cancelled. The info
 * tasks set this flag before showing dialog 2.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
final Audio140656 owner;
CancelListener(Audio140656 owner) {this.owner = owner;}
public final void onCancel(DialogInterface dialog) {
    owner.showingTrackInfo = false;
    }
}
