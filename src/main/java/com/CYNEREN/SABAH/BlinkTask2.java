/*
 * Each run flips Audio140657's current-time view between visible and invisible, so posting it
 * repeatedly makes the time blink. It does nothing while the view is null.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkTask2 implements Runnable {
final Audio140657 owner;
BlinkTask2(Audio140657 owner) {this.owner = owner;}
public final void run() {
        if (owner.currentTimeView!=null) {
                if (owner.blinkVisible) {
                        owner.currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        owner.currentTimeView.setVisibility(View.INVISIBLE);
                    }
                // Toggling after the visibility is set makes the next run do the opposite.
                owner.blinkVisible = !owner.blinkVisible;
            }
    }
}
