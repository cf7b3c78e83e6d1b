/*
 * Refreshes the episode screen's status display, reaching the screen through the receiver. Live
 * playback state wins with PLAYING or PAUSED; otherwise the cache service's status for the current
 * uri is used. The menu is updated afterwards.
 */
package com.mivorio.dev449259.app409722;

final class EpisodeCacheUpdater implements Runnable {
    final Podcast10188_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheUpdater(Podcast10188_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.updateStatus(DownloadStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.updateStatus(DownloadStatus.PAUSED);
            } else if (this.receiver.episode.audioCacheService != null) {
                this.receiver.episode.updateStatus(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCacheService != null) {
            this.receiver.episode.updateStatus(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentUri()));
        }
        // Runs on every pass, even when no status could be read.
        this.receiver.episode.updateMenuItems();
    }
}
