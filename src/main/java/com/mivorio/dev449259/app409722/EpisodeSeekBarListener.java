/*
 * Handles user drags of the episode seek bar. It seeks the service only when the service is on
 * this screen's track, but always updates the time text and stores the progress for the current
 * uri in the cache service. That way the chosen position is recorded even while another track
 * plays.
 */
package com.mivorio.dev449259.app409722;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast10188_Episode episode;

    EpisodeSeekBarListener(Podcast10188_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean isCurrentTrack = true;
        // setProgress calls from the progress updater arrive with fromUser false and are ignored,
        // so they never turn into seeks.
        if (fromUser && this.episode.audioService != null) {
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) || this.episode.audioService.getCurrentIndex() != this.episode.currentTrack) {
                isCurrentTrack = false;
            }
            if (isCurrentTrack) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTimeText(TimeFormat.formatMillis(progress));
            if (this.episode.audioCacheService != null) {
                this.episode.audioCacheService.setProgress(this.episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
