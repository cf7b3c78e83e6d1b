package com.mivorio.dev449259.app409722;

import android.view.View;

// Blinks the time view by flipping its visibility on each run.
final class VisibilityToggler implements Runnable {
    final Podcast10188 podcast;

    VisibilityToggler(Podcast10188 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            // blinkVisible is the blink phase. True shows the view; false hides it with
            // INVISIBLE, which keeps its layout space.
            if (this.podcast.blinkVisible) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.blinkVisible = !this.podcast.blinkVisible;
        }
    }
}
