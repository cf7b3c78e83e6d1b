package com.mivorio.dev449259.app409722;

// Blinks the time view by flipping its visibility on each run.
final class VisibilityToggler implements Runnable {
    final Podcast10188 podcast;

    VisibilityToggler(Podcast10188 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            // startupPending doubles as the blink phase. True shows the view; false hides it with
            // INVISIBLE, which keeps its layout space.
            if (this.podcast.startupPending) {
                this.podcast.currentTimeView.setVisibility(0);
            } else {
                this.podcast.currentTimeView.setVisibility(4);
            }
            this.podcast.startupPending = this.podcast.startupPending ? false : true;
        }
    }
}
