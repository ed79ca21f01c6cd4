/*
 * Cancelling the dialog this listens to clears showingTrackInfo, as DialogClickListener3 does on a
 * button click.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DismissCancelListener2
 implements DialogInterface.OnCancelListener {
 final Audio140648 activity;

 DismissCancelListener2(Audio140648 activity){
  this.activity = activity;
 }

 @Override
 public void onCancel(DialogInterface dialog){
  activity.showingTrackInfo = false;
 }
}
