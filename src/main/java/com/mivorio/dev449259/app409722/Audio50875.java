package com.mivorio.dev449259.app409722;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.IOException;

/**
 * Audio screen: the tracks of its own resource arrays. While started it binds to AudioService and
 * AudioCacheService; onStop unbinds both. A tap plays the track, the context menu shows its track
 * info, and the now-playing status blinks while the service is paused.
 */
public class Audio50875 extends SherlockListActivity
{
	/**
	 * Ids passed to showDialog; onPrepareDialog fills the info dialog and starts the loaders.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static final int MENU_DETAILS = 6;

    /**
     * Static, as on the list screen: the service may play cached files.
     */
    static boolean downloadsEnabled = true;

    private final Handler handler = new Handler();

    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Set by a tap made before the service was bound; the connection then plays the current track.
     */
    boolean startOnConnect;
    Playlist playlist;
    AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private ServiceConnection playerConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    // Redraws the rows when the service's state changes, as the list screen does.
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    };

    ProgressBar progressBar;
    TextView currentTimeView;
    Runnable progressUpdater = new ProgressUpdater(this);
    TextView nowPlayingStatusView;
    boolean blinkVisible;
    private ProgressTimer blinkTimer = new ProgressTimer(new BlinkRunnable(this));

    boolean trackInfoReady;
    AudioItem trackInfoItem;
    private View trackInfoView;
    String trackInfoTitle, trackInfoAlbum, trackInfoYear, trackInfoDuration, trackInfoStreamStats, trackInfoDescription;
    BackgroundTask infoLoadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_screen);
        ActionBarHelper.applyTheme(this, getSupportActionBar(), ActionBarHelper.getThemeStyle(this));
        registerForContextMenu(getListView());

        playlist = new PlaylistExpander(this)
            .setPath("Audio50875/audio_playlist_409722_449259_50875")
            .setTrackResources(this, R.array.Audio50875_track_files, R.array.Audio50875_track_titles, R.array.Audio50875_track_descriptions, R.array.Audio50875_track_types)
            .setSortMode(SortMode.MANUAL)
            .setPlaybackMode(PlaybackMode.SEQUENTIAL)
            .setRepeatMode(RepeatMode.OFF)
            .build();
        setListAdapter(new TrackListAdapter(this, playlist, null));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(stateReceiver, new IntentFilter("com.mivorio.dev449259.app409722.broadcast.STATE_CHANGED"));

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            bindService(new Intent("com.mivorio.dev449259.app409722.audio.action.START", null, this, AudioService.class), playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            bindService(new Intent("com.mivorio.dev449259.app409722.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(stateReceiver);

        blinkTimer.stop();
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        // Looked up again by onServiceBound on the next start.
        progressBar = null;
        nowPlayingStatusView = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        audioService = null;
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        playTrack(position);
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        AudioItem item = playlist != null ? playlist.getItem(position) : null;
        menu.setHeaderTitle(item != null ? item.getTitle() : getString(R.string.audio_context_menu_title));
        menu.add(MENU_DETAILS, position, 0, R.string.audio_context_menu_details);
    }

    /**
     * The item id is the list position; onPrepareDialog loads the info of trackInfoItem.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        if (menuItem.getGroupId() != MENU_DETAILS) {
            return super.onContextItemSelected(menuItem);
        }
        trackInfoItem = playlist != null ? playlist.getItem(menuItem.getItemId()) : null;
        showDialog(DIALOG_GETTING_TRACK_INFO);
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int dialogId) {
        if (dialogId == DIALOG_GETTING_TRACK_INFO) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            return progressDialog;
        } else if (dialogId == DIALOG_TRACK_INFO) {
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        }
        return super.onCreateDialog(dialogId);
    }

    /**
     * For the info dialog, fills in the fields. For the progress dialog, starts the loader that
     * matches the item: stream stats for a live stream, tags of an asset or of a remote file.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == DIALOG_TRACK_INFO) {
            if (trackInfoReady && trackInfoView != null) {
                ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                // The tags read here carry no artist.
                showInfo(R.id.artist_heading, R.id.artist_line, R.id.artist_text, null);
                showInfo(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
                showInfo(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                // The duration tag is in milliseconds.
                showInfo(R.id.duration_heading, R.id.duration_line, R.id.duration_text, trackInfoDuration != null && trackInfoDuration.length() > 0 ? TimeFormat.formatMillis(Integer.parseInt(trackInfoDuration)) : null);
                showInfo(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoStreamStats);
                showInfo(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
            }
        } else if (dialogId == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = trackInfoItem;
            if (item == null) {
                handler.post(new ToastErrorRunnable(this));
            } else if (item.getType().isLiveStream()) {
                StreamStatsTask task = new StreamStatsTask(new AudioItemMetadataListener(this, item));
                infoLoadTask = task;
                task.execute(item.getUri());
            } else if (item.isAsset()) {
                MetadataLoader task = new MetadataLoader(new MetadataResultListener(this, item));
                infoLoadTask = task;
                try {
                    String audioFolder = playlist.getAudioFolder();
                    task.execute(new AssetFileDescriptor[] {getAssets().openFd(audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + item.getUri() : item.getUri())});
                } catch (IOException ioExc) {
                    // Without the asset's tags the info comes from the item alone.
                    infoLoadTask = null;
                    handler.post(new NoMetadataRunnable(this, item));
                }
            } else {
                TrackInfoLoader task = new TrackInfoLoader(new MetadataResultListener(this, item));
                infoLoadTask = task;
                task.execute(item.getUri());
            }
        }
    }

    /**
     * An empty value hides the field's heading, line and text together.
     */
    private void showInfo(int headingId, int lineId, int textId, String value) {
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        View heading = trackInfoView.findViewById(headingId);
        View line = trackInfoView.findViewById(lineId);
        TextView text = (TextView) trackInfoView.findViewById(textId);
        if (heading != null) heading.setVisibility(visibility);
        if (line != null) line.setVisibility(visibility);
        if (text != null) {
            text.setText(value);
            text.setVisibility(visibility);
        }
    }

    /**
     * Looks up the views the helpers update, shows the now-playing text and the position.
     */
    final void onServiceBound() {
        progressBar = (ProgressBar) findViewById(R.id.seekbar);
        currentTimeView = (TextView) findViewById(R.id.time_current);
        nowPlayingStatusView = (TextView) findViewById(R.id.track_title);
        if (nowPlayingStatusView != null) {
            nowPlayingStatusView.setText(audioService.getNowPlayingText());
            nowPlayingStatusView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.post(progressUpdater);
        }
    }

    /**
     * Moves the playlist cursor and asks the service to play that index. Before the service is
     * bound the connection plays it.
     */
    final void playTrack(int itemIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(itemIndex);
        }
        if (audioService == null) {
            startOnConnect = true;
            return;
        }

        blinkTimer.stop();
        AudioItem item = playlist != null ? playlist.getItem(itemIndex) : null;
        if (nowPlayingStatusView != null && item != null) {
            nowPlayingStatusView.setText(item.getTitle());
            nowPlayingStatusView.setVisibility(View.VISIBLE);
        }

        audioService.setPlaylist(playlist);
        audioService.setUserInitiated(true);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev449259.app409722.extra.TRACK_INDEX", itemIndex);
        startService(intent);

        if (progressBar != null) {
            progressBar.postDelayed(progressUpdater, 1000L);
        }
    }

    /**
     * BlinkRunnable flips the now-playing status every half second until a track is played or the
     * screen stops.
     */
    final void startBlinking() {
        if (nowPlayingStatusView != null) {
            blinkTimer.start();
        }
    }

    /**
     * Shows the position text; the bar's maximum follows the track's duration once known.
     */
    final void showTime(String time) {
        int duration = audioService.getDuration();
        if (duration > 0 && progressBar.getMax() != duration) {
            progressBar.setMax(duration);
            progressBar.setProgress(audioService.getPosition());
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }
}
