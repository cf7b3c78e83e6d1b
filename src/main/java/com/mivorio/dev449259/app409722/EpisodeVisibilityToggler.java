package com.mivorio.dev449259.app409722;

import android.view.View;

// Blinks the time text by flipping its visibility on each run.
final class EpisodeVisibilityToggler implements Runnable {
    final Podcast10188_Episode episode;

    EpisodeVisibilityToggler(Podcast10188_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            // blinkVisible is the blink phase. True shows the text, false hides it with
            // INVISIBLE so the layout doesn't shift, and each run inverts it.
            if (this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.episode.blinkVisible = !this.episode.blinkVisible;
        }
    }
}
