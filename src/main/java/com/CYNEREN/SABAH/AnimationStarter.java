/*
 * Runnable that starts a stored Animation on a View, holding the view only weakly so a queued run
 * does not keep it alive.
 */
package com.CYNEREN.SABAH;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) viewRef.get();
        final Animation anim = this.animation;
        // A collected view, a null animation or a GONE view skips the start; INVISIBLE views are
        // still animated.
        if (view != null && anim != null && view.getVisibility() != View.GONE) {
            view.startAnimation(anim);
        }
    }
}
