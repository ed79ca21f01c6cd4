package com.CYNEREN.SABAH;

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
            if(owner.blinkVisible)
                owner.currentTimeView.setVisibility(0);
            else
                owner.currentTimeView.setVisibility(4);
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}
