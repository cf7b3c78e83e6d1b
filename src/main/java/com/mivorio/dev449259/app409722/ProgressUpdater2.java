/*
 * Sets the podcast seek bar and time view from the service's position, reposting itself every
 * second while the service plays.
 */
package com.mivorio.dev449259.app409722;

final class ProgressUpdater2 implements Runnable {
    final Podcast10188 podcast;

    ProgressUpdater2(Podcast10188 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 is passed to the bar unchanged while the text shows "0:00".
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    if (this.podcast.currentTimeView != null) this.podcast.currentTimeView.setText(TimeFormat.formatMillis(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    if (this.podcast.currentTimeView != null) this.podcast.currentTimeView.setText("0:00");
                }
                // Stops rescheduling once the service is not playing.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000L);
                }
            }
        }
    }
}
