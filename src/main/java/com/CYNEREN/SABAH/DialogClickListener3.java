/*
 * Any button click clears showingTrackInfo. The button index is ignored, so every button acts
 * alike.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogClickListener3
 implements DialogInterface.OnClickListener {
 final Audio140648 activity;

 DialogClickListener3(Audio140648 activity){
  this.activity = activity;
 }

 @Override
 public void onClick(DialogInterface dialog,
     int which){
  activity.showingTrackInfo = false;
 }
}
