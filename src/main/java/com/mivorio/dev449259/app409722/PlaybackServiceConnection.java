/*
 * On connect, stores the playback service and reconciles playlists. An empty service receives this
 * screen's playlist; a matching service playlist is adopted and also given to the adapter. Both
 * cases set player type 2 and cache availability. A differing, non-matching service playlist is
 * left untouched. The screen then follows the player if this playlist is playing, syncs the list
 * if asked, and rebuilds the menu.
 */
package com.mivorio.dev449259.app409722;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Podcast10188 podcast;

    PlaybackServiceConnection(Podcast10188 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.podcast.serviceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist current = this.podcast.audioService.getPlaylist();
            if (current == null || current.getItemCount() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.setPlayerType(2);
                // Cache availability follows the static downloadsEnabled setting.
                this.podcast.audioService.setCacheAvailable(Podcast10188.downloadsEnabled);
            } else if (this.podcast.playlist.matches(current)) {
                // Adopted so the screen, the service and the adapter share one instance.
                this.podcast.playlist = current;
                this.podcast.audioService.setPlayerType(2);
                this.podcast.audioService.setCacheAvailable(Podcast10188.downloadsEnabled);
                TrackListAdapter listAdapter = (TrackListAdapter) this.podcast.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(current);
                }
            }
            // Checked after reconciliation, so it sees whichever playlist instance the screen
            // ended up with.
            if (this.podcast.isCurrentPlaylistPlaying()) {
                this.podcast.followPlayer();
            }
            // The sync step runs only when needsSync is set.
            if (this.podcast.needsSync) {
                this.podcast.refreshList(this.podcast.getListView());
            }
        }
        // Runs even with no playlist or no service.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.serviceBound = false;
    }
}
