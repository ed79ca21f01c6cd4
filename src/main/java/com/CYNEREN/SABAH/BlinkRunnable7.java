/*
 * Flips the owner's current-time view between visible and invisible on each run; it never reposts
 * itself.
 */
package com.CYNEREN.SABAH;

import android.view.View;

// Toggles the time display on and off to make it blink.
final class BlinkRunnable7 implements Runnable
{
    final Audio140661 owner;

    BlinkRunnable7(Audio140661 audio140661)
    {
        owner = audio140661;
    }

    @Override
    public final void run()
    {
        if(owner.currentTimeView != null)
        {
            // Visibility is set from blinkVisible before the flag is inverted, so successive runs
            // alternate; a null view skips both steps.
            if(owner.blinkVisible)
                owner.currentTimeView.setVisibility(View.VISIBLE);
            else
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}
