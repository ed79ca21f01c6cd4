/*
 * Makes the owner's current-time view alternate between visible and invisible, one change per run;
 * it does not schedule itself again.
 */
package com.CYNEREN.SABAH;

import android.view.View;

// Toggles the time display on and off to make it blink.
final class BlinkRunnableSecond implements Runnable
{
    final Audio140662 owner;

    BlinkRunnableSecond(Audio140662 audio140662)
    {
        owner = audio140662;
    }

    @Override
    public final void run()
    {
        if(owner.currentTimeView != null)
        {
            // The flag picks the visibility first and is then negated, so consecutive runs
            // alternate; nothing happens while the view is null.
            if(owner.blinkVisible)
                owner.currentTimeView.setVisibility(View.VISIBLE);
            else
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}
