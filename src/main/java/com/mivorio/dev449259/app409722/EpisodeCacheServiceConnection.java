/*
 * When the cache service connects, stores it, switches it to the shared cache file, refreshes the
 * status shown for the current track and, unless the playback service is already on that track,
 * restores the track's saved progress. The menu is then updated. Disconnect clears both the
 * service reference and the bound flag.
 */
package com.mivorio.dev449259.app409722;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
    final Podcast10188_Episode episode;

    EpisodeCacheServiceConnection(Podcast10188_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        boolean isCurrentTrack = false;
        this.episode.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.episode.audioCacheBound = true;
        // With a null service only the bound flag is set and nothing is refreshed.
        if (this.episode.audioCacheService != null) {
            this.episode.audioCacheService.switchCacheFile("Podcast10188_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                if (item != null) {
                    this.episode.updateStatusFor(item.getUri());
                    if (this.episode.audioService != null) {
                        // Same playlist and same index means the service's live position governs,
                        // so saved progress is not applied over it.
                        if (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack) {
                            isCurrentTrack = true;
                        }
                        if (!isCurrentTrack) {
                            this.episode.restoreSavedProgress(item.getUri());
                        }
                    } else {
                        // With no playback service bound, saved progress is always restored.
                        this.episode.restoreSavedProgress(item.getUri());
                    }
                }
                // Runs even when the track item is null, but only when a playlist exists.
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.audioCacheBound = false;
        this.episode.audioCacheService = null;
    }
}
