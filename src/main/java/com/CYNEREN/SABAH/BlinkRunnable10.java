package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnable10
implements Runnable {
    final Audio140669 audio;

    BlinkRunnable10(Audio140669 audio1) {
        audio = audio1;
    }

    public final void run() {
        if (audio.currentTimeView != null) {
            // Toggles between VISIBLE (0) and INVISIBLE (4), so layout space stays reserved. Each
            // run flips blinkVisible.
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
