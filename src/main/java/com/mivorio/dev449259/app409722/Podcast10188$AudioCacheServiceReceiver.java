/*
 * Turns broadcasts from the audio cache service into updates on the podcast list screen it was
 * built with. Each action is matched by its full string. A status change, or a finished load of
 * this screen's cache file, redraws the list rows. A finished or already cached download of a
 * track in the current playlist starts playback when the sender asked for autoplay. A deletion of
 * such a track shows a toast, and an error message is shown as a toast. The receiver reads and
 * writes the activity's playlist, audioService and cacheLoadTask fields directly, so it only does
 * useful work while that activity is alive.
 */
package com.mivorio.dev449259.app409722;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast10188$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The activity whose fields and views every branch reads and changes; it is set once in the
	 * constructor.
	 */
	final Podcast10188 podcast;

    public Podcast10188$AudioCacheServiceReceiver(Podcast10188 podcastListActivity) 
    {
        super();
        this.podcast = podcastListActivity;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// Redrawing the rows lets each one show its new download state; the adapter is null
			// until refreshList has installed one, and then nothing is drawn.
			BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev449259.app409722.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String uri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
                // -1 stands both for "no playlist yet" and for a URI that indexOfUri cannot find,
                // so downloads of tracks outside this list never start playback.
                int itemIndex = this.podcast.playlist != null ? this.podcast.playlist.indexOfUri(uri) : -1;
				if (itemIndex != -1 && intent.getBooleanExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", false)) {
                    // The bound service is given this playlist first, so that the TRACK_INDEX sent
                    // below refers to the same list; if the service is not bound yet, only the
                    // intent carries the index.
                    if (this.podcast.audioService != null) {
                        this.podcast.audioService.setPlaylist(this.podcast.playlist);
                        this.podcast.audioService.setPlayerType(2);
                        this.podcast.audioService.setUserInitiated(true);
                    }
					final Intent playIntent = new Intent("com.mivorio.dev449259.app409722.audio.action.PLAY", null, this.podcast, AudioService.class);
					playIntent.putExtra("com.mivorio.dev449259.app409722.extra.TRACK_INDEX", itemIndex);
                    playIntent.putExtra("com.mivorio.dev449259.app409722.extra.PLAYER_TYPE", 2);
					// The PLAY command goes out through startService; startAudioService then binds
					// only when no bind is done or pending, so the activity still gets its service
					// reference when audioService was null above.
					this.podcast.startService(playIntent);
					this.podcast.startAudioService();
				}
			}
		} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.DELETED".equals(action))
		{
			String uri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
                int itemIndex = this.podcast.playlist != null ? this.podcast.playlist.indexOfUri(uri) : -1;
				if (itemIndex != -1) {
					Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FILENAME");
			// Only the load of this screen's own cache file triggers a refresh; LOADED broadcasts
			// for other files are ignored.
			if (filename != null && filename.equals("Podcast10188_cache.dat")) {
			    // Each load replaces the task held in the field without cancelling the earlier
			    // one; onStop cancels only whichever task is stored there at that moment.
			    this.podcast.cacheLoadTask = new CacheRefreshTask(this.podcast);
	            if (this.podcast.cacheLoadTask != null)
	            {
	                this.podcast.cacheLoadTask.execute();
	            }
                BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
			}
		} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.CANCELLED".equals(action))
		{
		} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.ERROR".equals(action))
		{
			String errorString;
			errorString = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.ERROR_MESSAGE");
			// A missing or empty message shows no toast at all.
			if (errorString != null && errorString.length() > 0) {
				Toast.makeText(this.podcast, errorString, Toast.LENGTH_LONG).show();
			}
		}
	}

}
