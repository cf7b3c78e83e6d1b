/*
 * Moves the episode seek bar and time text to the service's position while the service is playing
 * or paused on this screen's track. It reposts itself every second while playing.
 */
package com.mivorio.dev449259.app409722;

final class EpisodeProgressUpdater implements Runnable {
    final Podcast10188_Episode episode;

    EpisodeProgressUpdater(Podcast10188_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        boolean isCurrentTrack = true;
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            // On another playlist or track, the bar is left alone, but the loop still reposts
            // while the service plays.
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) || this.episode.audioService.getCurrentIndex() != this.episode.currentTrack) {
                isCurrentTrack = false;
            }
            if (isCurrentTrack) {
                int position = this.episode.audioService.getPosition();
                // A position of 0 or below is shown as bar 0 and "0:00".
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTimeText(TimeFormat.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTimeText("0:00");
                }
            }
            if (this.episode.audioService.isPlaying()) {
                // Reposts only while playing, so a pause stops the loop after this update.
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
            }
        }
    }
}
