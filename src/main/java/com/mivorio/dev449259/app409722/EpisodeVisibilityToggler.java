package com.mivorio.dev449259.app409722;

// Blinks the time text by flipping its visibility on each run.
final class EpisodeVisibilityToggler implements Runnable {
    final Podcast10188_Episode episode;

    EpisodeVisibilityToggler(Podcast10188_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        boolean visible = false;
        if (this.episode.currentTimeText != null) {
            // audioCacheFlag is the blink phase. True shows the text, false hides it with
            // INVISIBLE so the layout doesn't shift, and each run inverts it.
            if (this.episode.audioCacheFlag) {
                this.episode.currentTimeText.setVisibility(0);
            } else {
                this.episode.currentTimeText.setVisibility(4);
            }
            if (!this.episode.audioCacheFlag) {
                visible = true;
            }
            this.episode.audioCacheFlag = visible;
        }
    }
}
