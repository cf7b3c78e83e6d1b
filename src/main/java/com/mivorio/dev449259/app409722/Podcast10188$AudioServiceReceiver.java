/*
 * Forwards playback broadcasts from the audio service to the podcast list screen, but only while
 * the service plays this screen's playlist, as isCurrentPlaylistPlaying decides. A state change
 * redraws the rows and makes followPlayer sync the seek bar and timer again. A position change
 * moves the seek bar and writes the formatted time, and an error text replaces the track title;
 * the other actions in its filter are accepted and ignored.
 */
package com.mivorio.dev449259.app409722;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast10188$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast10188 podcast;

    public Podcast10188$AudioServiceReceiver(Podcast10188 podcastListActivity) 
    {
        super();
        this.podcast = podcastListActivity;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Broadcasts about any other playlist are dropped whole, so this list never shows another
		// list's playback state.
		if (this.podcast.isCurrentPlaylistPlaying())
		{
			if ("com.mivorio.dev449259.app409722.broadcast.STATE_CHANGED".equals(action))
			{
				BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				this.podcast.followPlayer();
			} else if ("com.mivorio.dev449259.app409722.broadcast.POSITION_CHANGED".equals(action))
			{
				// onStop clears seekBar and followPlayer looks it up again; while it is null,
				// position updates are skipped.
				if (this.podcast.seekBar != null) {
					int seekPos;
					// A missing extra counts as position 0, which puts the bar at its start and
					// shows the zero time.
					seekPos = intent.getIntExtra("com.mivorio.dev449259.app409722.extra.SEEK_POSITION", 0);
					this.podcast.seekBar.setProgress(seekPos);
					if (this.podcast.currentTimeView == null) {
						this.podcast.currentTimeView = (TextView) this.podcast.findViewById(R.id.time_current);
					}
					if (this.podcast.currentTimeView != null) {
						this.podcast.currentTimeView.setText(TimeFormat.formatMillis(seekPos));
					}
				}
			} else if ("com.mivorio.dev449259.app409722.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			} else if ("com.mivorio.dev449259.app409722.broadcast.TRACK_CHANGED".equals(action))
			{
			} else if ("com.mivorio.dev449259.app409722.broadcast.ERROR".equals(action))
			{
				String errorString = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.ERROR_MESSAGE");
				if (errorString != null) {
					// setTrackTitle also keeps the text in statusText, so the error comes back
					// after a configuration change through the saved instance state.
					this.podcast.setTrackTitle(errorString);
				}
			}
		}
	}

}
