/*
 * Reconciles each playlist item's cache record with storage and with the playback service in the
 * background, then on the UI thread refreshes the list adapter if anything changed. With a service
 * bound, the task also restarts queued downloads and sets playing, streaming, paused or stopped
 * statuses from the service's live state. Without a service, only cached flags are checked. When
 * the playlist or the cache service is null, the task reports no change.
 */
package com.mivorio.dev449259.app409722;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * A raw AsyncTask: params are unused and the result is a Boolean change flag.
 */
final class CacheRefreshTask extends AsyncTask {
    final Podcast10188 podcast;

    public CacheRefreshTask(Podcast10188 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            changed = false;
        } else {
            // Read once per run, so every item is judged against the same values.
            boolean storageAvailable = ConnectivityHelper.isStorageAvailable();
            boolean downloadAllowed = ConnectivityHelper.isDownloadAllowed();
            if (this.podcast.audioService != null) {
                // Service state applies only when the service is playing this same playlist;
                // otherwise currentItem is an empty item that matches no entry.
                boolean isServicePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                AudioItem currentItem = isServicePlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.podcast.playlist.getItemCount();
                changed = false;
                // Cancellation ends the loop early; changes already made to the cache service
                // stay.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (this.podcast.audioCacheService.hasItem(uri)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getItem(uri);
                            if (cacheItem.isCached()) {
                                // The cached flag is cleared, and the item is ready to download
                                // again, when storage is unavailable or the check fails for this uri.
                                if (!storageAvailable || !this.podcast.isInCache(uri)) {
                                    this.podcast.audioCacheService.setCached(uri, false);
                                    this.podcast.audioCacheService.setStatus(uri, DownloadStatus.READY);
                                    changed = true;
                                }
                            }
                            DownloadStatus status = cacheItem.getStatus();
                            // Queued items start downloading only when downloads are allowed and
                            // the item has non-local media; starting a download does not set
                            // changed.
                            if (downloadAllowed && status == DownloadStatus.QUEUED) {
                                if (item.hasMedia() && !item.getType().isLocal()) {
                                    this.podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == DownloadStatus.PLAYING || status == DownloadStatus.STREAMING) && (!isServicePlaylist || !isCurrent)) {
                                // only the service's current item may stay marked as playing
                                this.podcast.audioCacheService.setStatus(uri, DownloadStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current item takes its status from live state: streaming
                        // gives STREAMING, other playback gives PLAYING, and paused gives PAUSED;
                        // an idle service leaves the status as it is.
                        if (isServicePlaylist && isCurrent) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setStatus(uri, DownloadStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.podcast.audioCacheService.setStatus(uri, DownloadStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setStatus(uri, DownloadStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only cached flags are reconciled; an un-cached item
                // is ready to download again, other statuses stay untouched.
                int count = this.podcast.playlist.getItemCount();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        if (this.podcast.audioCacheService.hasItem(uri) && this.podcast.audioCacheService.getItem(uri).isCached() && (!storageAvailable || !this.podcast.isInCache(uri))) {
                            this.podcast.audioCacheService.setCached(uri, false);
                            this.podcast.audioCacheService.setStatus(uri, DownloadStatus.READY);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Boxed so onPostExecute can read it back from Object.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Skipped when the task was cancelled after the background work finished.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
