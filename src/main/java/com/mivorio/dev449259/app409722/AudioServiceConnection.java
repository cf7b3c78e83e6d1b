/*
 * Binds Audio50875 to the playback service. On connect it stores the service, marks it bound, and
 * reconciles the activity's playlist with the one the service already holds, either handing over
 * its own or adopting the service's. A pending start request is then carried out. Disconnecting
 * only clears the bound flag.
 */
package com.mivorio.dev449259.app409722;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Audio50875 audio;

    AudioServiceConnection(Audio50875 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();

        audio.serviceBound = true;

        audio.onServiceBound();

        // A paused service makes the now-playing status blink.
        if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
            audio.startBlinking();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist currentPlaylist = audio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's, starting at track
            // 0.
            if (currentPlaylist == null || currentPlaylist.getItemCount() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setTrackIndex(0);
                audio.audioService.setCacheAvailable(Audio50875.downloadsEnabled);
            } else if (audio.playlist.matches(currentPlaylist)) {
                audio.playlist = currentPlaylist;

                // The shared playlist keeps its track index, so playback goes on where it is.
                audio.audioService.setCacheAvailable(Audio50875.downloadsEnabled);

                TrackListAdapter tla = (TrackListAdapter) audio.getListAdapter();
                if (tla != null) {
                    tla.setPlaylist(currentPlaylist);
                }
            }

            // The flag is cleared first so the start runs once; the index comes from
            // audio.playlist, which may now be the service's playlist.
            if (audio.startOnConnect) {
                audio.startOnConnect = false;
                audio.playTrack(audio.playlist.getCurrentIndex());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
