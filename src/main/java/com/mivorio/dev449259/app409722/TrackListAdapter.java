/*
 * Serves a ListView one row per Playlist item. getCount and getItem read the playlist, and give
 * zero rows and null items while none is set. getView inflates or reuses a row and fills its three
 * texts. getStatusText chooses the status line from the playlist's current index and state first,
 * then from the cache source. Both setters swap their source and call notifyDataSetChanged, so the
 * list redraws against the new one.
 */
package com.mivorio.dev449259.app409722;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a playlist: each track's title, description and status. The status is the playback
 * state for the playlist's current track while it plays or is paused, else the download status the
 * cache source holds (none while no cache source is set).
 */
public class TrackListAdapter extends BaseAdapter {
    private final Context context;
    private Playlist playlist;
    private CacheSource cacheSource;

    public TrackListAdapter(Context context, Playlist playlist, CacheSource cacheSource) {
        this.context = context;
        this.playlist = playlist;
        this.cacheSource = cacheSource;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public void setCacheSource(CacheSource cacheSource) {
        this.cacheSource = cacheSource;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.getItemCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions and shift when the playlist
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place. Only when the list offers none is audio_list_item
        // inflated, and it is not attached to the parent.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.audio_list_item, parent, false);
        AudioItem item = (AudioItem) getItem(position);
        ((TextView) row.findViewById(R.id.title_text)).setText(item != null ? item.getTitle() : "");
        ((TextView) row.findViewById(R.id.description_text)).setText(item != null ? item.getDescription() : "");
        ((TextView) row.findViewById(R.id.status_text)).setText(item != null ? getStatusText(position, item) : "");
        return row;
    }

    private String getStatusText(int position, AudioItem item) {
        // Playing and Paused outrank the cache status only for the current index. For example, the
        // current track shows Playing even when the cache holds it as downloaded.
        if (playlist.isCurrentIndex(position) && playlist.getState() == PlaybackState.Playing) {
            return DownloadStatus.PLAYING.getLabel(context);
        }
        if (playlist.isCurrentIndex(position) && playlist.getState() == PlaybackState.Paused) {
            return DownloadStatus.PAUSED.getLabel(context);
        }
        return cacheSource != null ? cacheSource.getStatus(item.getUri()).getLabel(context) : "";
    }
}
