/*
 * Applies the replies of the playlist manager service to the podcast list screen. When a playlist
 * has been loaded from its saved file or freshly expanded, the manager's current playlist replaces
 * the activity's. It keeps the screen's repeat and shuffle settings, is handed to the audio
 * service and is drawn; a loaded playlist is also saved once more. A failed load starts an
 * expansion. The end of an expansion, or an ERROR_EXPANDING status, removes the refresh spinner.
 */
package com.mivorio.dev449259.app409722;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10188$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Podcast10188 podcast;

    public Podcast10188$PlaylistManagerReceiver(Podcast10188 podcastListActivity) 
    {
        super();
        this.podcast = podcastListActivity;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

		    // The service should adopt the new list if it holds none yet or still holds the one
		    // being replaced; this test must run before the field is overwritten below, or it
		    // would compare the service against the new list.
		    boolean needsSync = this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist));
			// Both modes are read from the old state before the swap, so the new playlist keeps
			// what the user chose.
			RepeatMode repeatMode = this.podcast.getRepeatMode();
			PlaybackMode shuffleMode = this.podcast.getShuffleMode();
            // The manager leaves its result in a static slot, from which the activity takes it
            // here; a null result leaves the old playlist in place.
            Playlist loadedPlaylist = Podcast10188_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.podcast.playlist = loadedPlaylist;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setPlaybackMode(shuffleMode);
                this.podcast.updateServicePlaylist(this.podcast.playlist);

                this.podcast.refreshList(this.podcast.getListView());
                // savePlaylist puts this playlist in the manager's slot and asks the manager to
                // write it to the screen's playlist file.
                this.podcast.savePlaylist();

                if (needsSync) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    // Player type 2 is the value this screen always gives the service together
                    // with a playlist.
                    this.podcast.audioService.setPlayerType(2);
                }
                // Options such as "go to current track" depend on the playlist and the service, so
                // the menu is rebuilt.
                this.podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist exists, so one is built afresh; expandPlaylist also turns
			// on the refresh spinner.
			this.podcast.expandPlaylist();
		} else if ("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

		    boolean needsSync = this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist));
			RepeatMode repeatMode = this.podcast.getRepeatMode();
			PlaybackMode shuffleMode = this.podcast.getShuffleMode();
            Playlist loadedPlaylist = Podcast10188_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
	            this.podcast.playlist = loadedPlaylist;
	            this.podcast.playlist.setRepeatMode(repeatMode);
	            this.podcast.playlist.setPlaybackMode(shuffleMode);
                this.podcast.updateServicePlaylist(this.podcast.playlist);

                // Unlike the loaded case, no save is started here, since expandPlaylist already
                // asks the manager to save after expanding.
                this.podcast.refreshList(this.podcast.getListView());

                if (needsSync) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.setPlayerType(2);
                }
                this.podcast.invalidateOptionsMenu();
			}
			// The spinner is removed even when no playlist came back, so it never outlives the
			// expansion.
			this.podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.ERROR".equals(action)) {
		    String statusString = intent.getStringExtra("com.mivorio.dev449259.app409722.PlaylistManager.extra.STATUS");
            ErrorCode errorCode = null;
		    if (statusString != null) {
	            try {
	                // valueOf throws on a name that is not a constant, and that case is handled
	                // like a missing status: nothing happens.
	                errorCode = ErrorCode.valueOf(statusString);
	            } catch (IllegalArgumentException e) {
	                errorCode = null;
	            }
	            if (errorCode != null) {
	                switch (errorCode)
	                {
	                case ERROR_EXPANDING:
	                	this.podcast.hideRefreshProgress();
	                	break;
	                default:
	                	break;
	                }
	            }
		    }
		}
	}

}
