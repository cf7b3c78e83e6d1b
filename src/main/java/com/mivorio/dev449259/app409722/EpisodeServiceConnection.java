/*
 * On connect, stores the playback service, refreshes the seek bar and reconciles playlists. With
 * its own playlist, the screen hands it to an empty or idle service, or adopts the service's
 * matching one. Without a playlist, the screen adopts the service's playlist when the player type
 * and owner fit, then loads the service's current track. Disconnect clears the reference and flag.
 */
package com.mivorio.dev449259.app409722;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
    final Podcast10188_Episode episode;

    EpisodeServiceConnection(Podcast10188_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        if (this.episode.audioService != null) {
            this.episode.audioServiceBound = true;
            // Done before playlist reconciliation, and done even when the screen has no playlist.
            this.episode.refreshSeekBar();
            if (this.episode.playlist != null) {
                Playlist current = this.episode.audioService.getPlaylist();
                // A service with no playlist or no items takes this screen's playlist, with player
                // type 2.
                if (current == null || current.getItemCount() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.setPlayerType(2);
                } else if (this.episode.playlist.matches(current)) {
                    this.episode.playlist = current;
                } else if (current.getState() != PlaybackState.Preparing && current.getState() != PlaybackState.Playing && current.getState() != PlaybackState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.setPlayerType(2);
                }
                // Rebuilt after reconciliation so the menu reflects the final playlist.
                this.episode.invalidateOptionsMenu();
                // When the service is paused on this same track, the blink timer stops, since
                // the position is not advancing.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && this.episode.audioService.playbackState == PlaybackState.Paused) {
                    AudioItem item = this.episode.playlist.getCurrentItem();
                    // The index alone is not enough; the item must also be the service's current
                    // item.
                    if (item != null && item.isSameItem(this.episode.audioService.getCurrentItem())) {
                        this.episode.stopBlinkTimer();
                    }
                }
            } else {
                // adopt the service's playlist when it belongs to this screen
                Playlist current = this.episode.audioService.getPlaylist();
                // Adopted only for player type 2, and only when the owner class name equals this
                // class or this class name contains the owner name.
                if (current != null && current.getItemCount() > 0 && this.episode.audioService.getPlayerType() == 2) {
                    String className = this.episode.getClass().getName();
                    if (className.equals(current.getOwnerClassName()) || className.contains(current.getOwnerName())) {
                        this.episode.playlist = current;
                        // Loads the adopted playlist's current index so the screen shows the track
                        // the service is on.
                        this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.audioServiceBound = false;
        this.episode.audioService = null;
    }
}
