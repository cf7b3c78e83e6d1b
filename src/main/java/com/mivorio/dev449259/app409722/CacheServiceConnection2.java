/*
 * Links the podcast screen to the audio cache service. On connect it stores the service, switches
 * it to this screen's cache file, tells the playback service that the cache is available when both
 * share the playlist, and hands the service to the list adapter. On disconnect, the adapter loses
 * its cache source.
 */
package com.mivorio.dev449259.app409722;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Podcast10188 podcast;

    CacheServiceConnection2(Podcast10188 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.podcast.audioCacheBound = true;
        // Switched on every connect, so the service works on this screen's cache file even if
        // another screen used a different one.
        this.podcast.audioCacheService.switchCacheFile("Podcast10188_cache.dat");
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheAvailable(true);
        }
        TrackListAdapter listAdapter = (TrackListAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheSource(this.podcast.audioCacheService);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioCacheBound = false;
        TrackListAdapter listAdapter = (TrackListAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheSource(null);
        }
    }
}
