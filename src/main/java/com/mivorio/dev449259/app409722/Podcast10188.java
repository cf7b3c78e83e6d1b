/*
 * Shows the podcast's episode list and links it to the playback and download services. On create
 * it either asks the playlist manager service to load or expand the playlist, or builds the
 * playlist at once from resources; replies arrive through the playlist manager receiver and
 * refreshList draws the result. onStart binds the audio and cache services and registers four
 * receivers, and onStop undoes all of that. Context-menu, options-menu and transport actions
 * become intents or calls to these services, mostly after checking that the service plays this
 * same playlist.
 */
package com.mivorio.dev449259.app409722;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast10188 extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_DISMISS_ERROR = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context-menu group ids: onContextItemSelected picks the action by group, while the item id
	 * carries the row position; MENU_PLAY and MENU_PLAY_PAUSE both end in playTrack.
	 */
	private static final int MENU_SET_AS_RINGTONE = 1;
	private static final int MENU_SET_AS_NOTIFICATION = 2;
	private static final int MENU_SET_AS_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_DETAILS = 6;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PLAY_PAUSE = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	/**
	 * Rewind clears saved progress as well as seeking, so it is offered both for the playing row
	 * and for rows with stored progress.
	 */
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE_DOWNLOADED_FILE = 19;
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;

    /**
     * Read from the preferences on every onStart.
     */
    private PlayMode playbackMode = PlayMode.STREAM;
    private Toast toast = null;
    /**
     * serviceBound and serviceBinding together keep bindService from being called twice:
     * serviceBinding is set when a bind is requested, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean configChanging;
    /**
     * These switches gate both the menu entries and their actions; ringtone, notification and
     * alarm start off, so those actions do nothing unless switched on.
     */
    private boolean setAsRingtoneEnabled = false;
    private boolean setAsNotificationEnabled = false;
    private boolean setAsAlarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    
    /**
     * True when the playlist is built by the playlist manager service rather than in place; it is
     * kept across recreation, and it decides whether onStop saves the playlist.
     */
    private boolean playlistExpandable;

    /**
     * Static, so one setting holds for every instance of this screen; when false, the context menu
     * offers no download entries.
     */
    static boolean downloadsEnabled = true;

    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Track-info dialog state: the item being looked up, the fields shown, the running lookup task
     * and the scroll offset, all kept across recreation through the instance state.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    private View trackInfoView;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    BackgroundTask infoLoadTask;
    int trackInfoScrollY;
    private ImageView backgroundImage;
    /**
     * refreshMenuItem exists only while the menu holds a refresh entry; progressPending remembers
     * a spinner request made before that entry existed.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshActionNeeded;
    private boolean progressPending;

    /**
     * The playlist shown in the list; the receivers replace it when the playlist manager replies.
     */
    Playlist playlist;
    /**
     * The bound services; either one can be null before binding or after onDestroy, so most uses
     * check for null first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    CacheSource pendingLoader;

    private static ThemeHelper themeHelper = new ThemeHelper();
    private String statusText;
    int themeStyle = -1;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private Podcast10188$AudioServiceReceiver audioServiceReceiver;
    private Podcast10188$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast10188$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast10188$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The same connection objects are used to bind and to unbind, which unbindService requires.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    /**
     * The cache refresh started by a LOADED broadcast; onStop cancels it.
     */
    CacheRefreshTask cacheLoadTask;
    /**
     * Added to an adapter row position to give a playlist index; for example, row 3 with an offset
     * of 0 is track 3.
     */
    private int listOffset;
    boolean blinkVisible = false;
    /**
     * blinkTimer toggles the visibility of the time view while playback is paused, and
     * progressUpdater refreshes the seek bar; followPlayer starts and stops both.
     */
    private ProgressTimer blinkTimer = new ProgressTimer(new VisibilityToggler(this));
    Runnable progressUpdater = new ProgressUpdater2(this);
    /**
     * List scroll state saved in onSaveInstanceState and restored once in onResume, and then
     * cleared so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * When set, refreshList may start track 0 on the service once and then clears the flag;
     * onCreate resets it.
     */
    boolean needsSync;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AnalyticsHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons, the shuffle box and the repeat box of the layout; a null view
     * is ignored.
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
    		int id = v.getId();
        	// The service gets this playlist before the play command, so TRACK_INDEX refers to it;
        	// with no playlist, index 0 is sent.
        	if (id == R.id.play) {
        		if (audioService != null) {
        			audioService.setPlaylist(playlist);
    		    	audioService.setPlayerType(2);
        			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        			intent.putExtra("com.mivorio.dev449259.app409722.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        			intent.putExtra("com.mivorio.dev449259.app409722.extra.PLAYER_TYPE", 2);
        			startService(intent);
        		}
        	} else if (id == R.id.pause) {
        		if (audioService != null) {
        			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        			startService(intent);
        		}
        	} else if (id == R.id.stop) {
        		if (audioService != null) {
        			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        			startService(intent);
        		}
        	} else if (id == R.id.prev) {
        		// When the service plays this playlist, the service rewinds; otherwise only the
        		// list's current index moves back and the rows redraw, without starting any sound.
        		if (isCurrentPlaylistPlaying()) {
        			Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
        			startService(intent);
        		} else if (playlist != null) {
        			playlist.movePrevious();
        			BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
        			if (adapter != null) {
        				adapter.notifyDataSetChanged();
        			}
        		} else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        	} else if (id == R.id.next) {
        		if (isCurrentPlaylistPlaying()) {
        			Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
        			startService(intent);
        		} else if (playlist != null) {
        			playlist.moveNext(TrackChangeReason.MANUAL);
        			BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
        			if (adapter != null) {
        				adapter.notifyDataSetChanged();
        			}
        		} else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        	} else if (id == R.id.indicator_shuffle_box) {
    			PlaybackMode shuffleMode = getShuffleMode() == PlaybackMode.SEQUENTIAL ? PlaybackMode.SHUFFLE : PlaybackMode.SEQUENTIAL;
        	} else if (id == R.id.indicator_repeat_box) {
        		// Each tap moves one step in the cycle OFF → ONE_TRACK → ALL_TRACKS → OFF, and
        		// each step shows its own toast.
        		RepeatMode repeatMode = getRepeatMode();
            	switch (repeatMode) {
            	case OFF:
            		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            		break;
            	case ONE_TRACK:
            		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            		break;
            	case ALL_TRACKS:
            		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            		break;
        		default:
        			break;
        		}
        	}
    	}
    }
    
    /**
     * Runs the context-menu action for one row: the item id is the adapter position that
     * onCreateContextMenu stored, and the group id names the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result;

        int menuItemId = menuItem.getItemId();
        // An item id of -1 is no row of this list, so the call goes to the superclass.
        if (menuItemId != -1) {
            AudioItem item;
            int itemIndex;
            String shareText;
            boolean rowAffected;
            Intent intent;


            result = true;

            itemIndex = menuItemId + listOffset;
            switch (menuItem.getGroupId()) {
            case MENU_SET_AS_RINGTONE:
                // Each sound type runs only when its switch is on; otherwise the selection is
                // ignored while still being reported as handled.
                if (setAsRingtoneEnabled) setItemAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case MENU_SET_AS_NOTIFICATION:
                if (setAsNotificationEnabled) setItemAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case MENU_SET_AS_ALARM:
                if (setAsAlarmEnabled) setItemAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
                break;

            case MENU_SHARE:
                intent = null;
                if (shareEnabled) {
                    if (playlist != null) {
                        item = playlist.getItem(itemIndex);
                        if (item != null) {
                            // The share text is the item's title line plus URI; if it comes back
                            // empty, the screen's share title is used instead.
                            shareText = buildItemTitle(item);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeStyle));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case MENU_DETAILS:
                if (playlist != null) {
                    item = playlist.getItem(itemIndex);
                    if (item != null) {
                        item.getType().isLiveStream();
                        // The item is kept for onPrepareDialog, which starts the lookup when the
                        // progress dialog is shown.
                        trackInfoItem = item;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    item = playlist.getItem(itemIndex);
                    if (item != null) {
                        // Only remote, non-live items can be downloaded; local items and live
                        // streams are skipped without a message.
                        if (item.isRemote() && !item.getType().isLiveStream()) {
                            // A bound cache service is called directly; otherwise an intent starts
                            // the service with the same URI and autoplay flag, and the cache
                            // receiver starts playback once the download is done.
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                intent = new Intent("com.mivorio.dev449259.app409722.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case MENU_DOWNLOAD:
                if (playlist != null) {
                    item = playlist.getItem(itemIndex);
                    if (item != null) {
                        if (item.isRemote() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev449259.app409722.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case MENU_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    item = playlist.getItem(itemIndex);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;

            case MENU_PLAY:
                playTrack(itemIndex);
                break;

            case MENU_PLAY_PAUSE:
                playTrack(itemIndex);
                break;

            case MENU_PAUSE:
                // Pause acts only on the row that is the current track of the playlist the service
                // plays; for any other row nothing happens.
                if (audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(itemIndex)) {
                    rowAffected = false;
                } else {
                    rowAffected = true;
                }
                if (rowAffected) {
                    audioService.setPlayerType(2);
                    audioService.setUserInitiated(true);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case MENU_STOP:
                if (audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(itemIndex)) {
                    rowAffected = false;
                } else {
                    rowAffected = true;
                }
                if (rowAffected) {
                    audioService.setPlayerType(2);
                    audioService.setUserInitiated(true);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case MENU_REWIND:
                // For the playing row, the service seeks to 0 and the saved progress is cleared;
                // for other rows only the saved progress is cleared, so playTrack then sends a
                // seek to 0 and the track starts from its beginning.
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                        audioService.setPlayerType(2);
                        audioService.setUserInitiated(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
                        }
                        rowAffected = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
                        rowAffected = true;
                    } else {
                        rowAffected = false;
                    }
                    // The rows are redrawn only if something was reset, so their progress display
                    // stays current.
                    if (rowAffected) {
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case MENU_DELETE_DOWNLOADED_FILE:
                if (playlist != null) {
                    item = playlist.getItem(itemIndex);
                    if (item != null) {
                        String uri = item.getUri();
                        if (audioCacheService != null) {
                            // The cache receiver later shows a toast when the DELETED broadcast
                            // names a track of this list.
                            audioCacheService.deleteItem(uri);
                        } else {
                            intent = new Intent("com.mivorio.dev449259.app409722.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", uri);
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                result = super.onContextItemSelected(menuItem);
                break;
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

    /**
     * Sets up the list and the action bar, restores the dialog and status state, and gets the
     * playlist either from the playlist manager or by building it here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean showTrackInfoOnResume;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // -1 marks a theme that has not been resolved yet.
        if (themeStyle == -1) {
            this.themeStyle = ActionBarHelper.getThemeStyle(this);
        }
        
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setDisplayOptions(actionBar, false, themeHelper.getThemeValue(this, "classic"));
        	ActionBarHelper.applyTheme(this, actionBar, this.themeStyle);
        }

        final ListView listView = getListView();

        registerForContextMenu(listView);

        // True when a track-info dialog was open or its lookup was running before recreation.
        showTrackInfoOnResume = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            showTrackInfoOnResume = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved status text puts back an error or title shown before the configuration
            // change.
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;
        // While the manager is already loading, no second load is started, since its reply will
        // reach the receiver registered in onStart.
        if (!Podcast10188_PlaylistManager.isLoading(this)) {
        	// Whether the playlist is expandable depends only on the track type and file arrays.
        	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast10188_track_types, R.array.Podcast10188_track_files);
        	if (playlistExpandable)
        	{
        		long maxAgeMillis;
        		refreshActionNeeded = true;
        		// 0 is passed while the track info dialog is shown or will be restored.
        		maxAgeMillis = showingTrackInfo || showTrackInfoOnResume ? 0 : DateUtils.DAY_IN_MILLIS;
        		// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED;
        		// DateUtils.DAY_IN_MILLIS is 86,400,000 ms.
        		Intent intent = new Intent("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.action.LOAD", null, this, Podcast10188_PlaylistManager.class);
        		intent.putExtra("com.mivorio.dev449259.app409722.PlaylistManager.extra.FILENAME", "Podcast10188_playlist.json");
        		intent.putExtra("com.mivorio.dev449259.app409722.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        		startService(intent);
        	}
        	else
        	{
        	    // A non-expandable playlist is built at once from the resource arrays and drawn
        	    // right away, without any service round trip.
        	    playlist = new PlaylistExpander(this)
        			.setPath("Podcast10188/podcast_playlist_409722_449259_10188")
        			.setTrackResources(this, R.array.Podcast10188_track_files, R.array.Podcast10188_track_titles, R.array.Podcast10188_track_descriptions, R.array.Podcast10188_track_types)
        			.setSortMode(SortMode.MANUAL)
        			.setPlaybackMode(getShuffleMode())
        			.setRepeatMode(RepeatMode.OFF)
        			.setDetailActivity("com.mivorio.dev449259.app409722.Podcast10188_Episode")
        			.build();
        	    refreshList(listView);
        	}
        } else {
        	// Only on a fresh start are the flags computed here; after recreation the saved values
        	// restored above are kept.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Podcast10188_track_types, R.array.Podcast10188_track_files);
        		refreshActionNeeded = playlistExpandable;
        	}
    		// An expansion already running shows its spinner now, or as soon as the menu exists.
    		if (Podcast10188_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
        	
        }

        // The volume keys then change the music stream even while nothing plays.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivitySetup.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the context menu of one row from the item's cache status and from whether it is the
     * track the service is on; without a cache service, only share and details are offered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterMenuInfo;
        AudioItem selectedItem;
        boolean playingSelection;

        super.onCreateContextMenu(menu, v, menuInfo);

        adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // A row whose index is not valid in the playlist gets no menu items at all.
        int itemIndex  = listOffset + adapterMenuInfo.position;
        if (playlist != null && playlist.isValidIndex(itemIndex)) {

            selectedItem = playlist.getItem(itemIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // Remote items that are neither local files nor cached are handled from their
                // download status; cached or local items go to the else branch and use the
                // playlist's playback state.
                if (selectedItem != null && selectedItem.isRemote() && !selectedItem.isLocalFile() && !audioCacheService.isCached(selectedItem.getUri())) {
                    String uri;

                    if (downloadsEnabled) {
                        uri = selectedItem.getUri();
                        DownloadStatus status;
                        // Download is offered when the status is none of QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING; "download and play" is also left out while the
                        // item is STREAMING.
                        if (audioCacheService != null && (status = audioCacheService.getStatus(uri)) != DownloadStatus.QUEUED && status != DownloadStatus.DOWNLOADING && status != DownloadStatus.DOWNLOADED && status != DownloadStatus.PLAYING) {
                            playingSelection = true;
                        } else {
                            playingSelection = false;
                        }
                        if (playingSelection) {
                            if (audioCacheService.getStatus(selectedItem.getUri()) != DownloadStatus.STREAMING) {
                                menu.add(MENU_DOWNLOAD_AND_PLAY, adapterMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_DOWNLOAD, adapterMenuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    uri = selectedItem.getUri();
                    // Cancel appears only while the download is running.
                    if (audioCacheService != null && audioCacheService.getStatus(uri) == DownloadStatus.DOWNLOADING) {
                        playingSelection = true;
                    } else {
                        playingSelection = false;
                    }
                    if (playingSelection) {
                        menu.add(MENU_CANCEL_DOWNLOAD, adapterMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    uri = selectedItem.getUri();
                    DownloadStatus status;
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    if (audioCacheService != null && ((status = audioCacheService.getStatus(uri)) != DownloadStatus.STREAMING && status != DownloadStatus.DOWNLOADING && status != DownloadStatus.DOWNLOADED && status != DownloadStatus.PLAYING)) {
                        playingSelection = true;
                    } else {
                        playingSelection = false;
                    }
                    if (playingSelection) {
                        menu.add(MENU_PLAY, adapterMenuInfo.position, 0, R.string.audio_context_menu_stream);
                    }

                    // The selection counts as playing only when the service holds this same
                    // playlist and the row is its current index.
                    if (audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(itemIndex)) {
                        playingSelection = false;
                    } else {
                        playingSelection = true;
                    }
                    if (playingSelection && audioService.isPlaying()) {
                        menu.add(MENU_PAUSE, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (playingSelection && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_STOP, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_REWIND, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // For a row that is not playing, rewind depends on stored progress, so a
                        // track once paused part way can still be reset.
                        if (audioCacheService.getProgress(selectedItem.getUri()) > 0) {
                            menu.add(MENU_REWIND, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    if (audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(itemIndex)) {
                        playingSelection = false;
                    } else {
                        playingSelection = true;
                    }
                    PlaybackState playbackState = playlist.getState();
                    // Play is offered on every row except the current one while it is Playing.
                    if (!playingSelection || playbackState != PlaybackState.Playing) {
                        menu.add(MENU_PLAY_PAUSE, adapterMenuInfo.position, 0, R.string.audio_context_menu_play);
                    }

                    if (playingSelection) {
                        // Pause is also offered while Preparing, so a track can be held before it
                        // starts.
                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                            menu.add(MENU_PAUSE, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(MENU_STOP, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_REWIND, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getProgress(selectedItem.getUri()) > 0) {
                            menu.add(MENU_REWIND, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete appears only for items that the cache service reports as cached.
                    if (selectedItem != null && audioCacheService.isCached(selectedItem.getUri())) {
                        menu.add(MENU_DELETE_DOWNLOADED_FILE, adapterMenuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share and details come last, for every valid row.
            if (shareEnabled) {
                menu.add(MENU_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
            menu.add(MENU_DETAILS, adapterMenuInfo.position, 0, R.string.audio_context_menu_details);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;

        // Creates the three dialogs; the track-info view is kept in a field, so onPrepareDialog
        // and onSaveInstanceState can reach its children.
        switch (dialogId) {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes through CancelTaskListener with this
                // activity.
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;

            case DIALOG_DISMISS_ERROR:
                dialog = DialogFactory.createDialog(this);
                break;

            case DIALOG_TRACK_INFO:
            default:
                if (dialogId == DIALOG_TRACK_INFO) {
                    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                    dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickResetListener(this))
                        .setOnCancelListener(new CancelResetListener(this))
                        .create();
                } else {
                    dialog = super.onCreateDialog(dialogId);
                }
               break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu and removes share and refresh when they are not in use.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);        
        if (shareMenuEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                // The share provider is given a history file name and the current share intent.
                provider.a("share_history.xml");
                provider.a(buildShareIntent());
        	}
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonItems(menuInflater, menu, true);

        // A reference to the refresh item is kept for the spinner, and a spinner requested before
        // the menu existed is shown now.
        if (refreshActionNeeded) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressPending) {
        		showRefreshProgress();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info lookup and drops references to the service, the item and the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
    	AnalyticsHelper.onDestroy(this);
    	super.onDestroy();
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row; the playlist is handed over through the
     * manager's static slot, and the index goes in TRACK_INDEX.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            final Intent intent = new Intent(this, Podcast10188_Episode.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen already in the task instead of
            // stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast10188_PlaylistManager.setCurrentPlaylist(playlist);
            AnalyticsHelper.runTask(this, new LaunchActivityTask(this, intent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles the options menu; any item not consumed here falls back to ActionBarHelper and then
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.stop:
            	if (audioService != null) {
            		Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(stopIntent);
            	}
            	result = true;
                break;

            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                result = true;
                break;

            case R.id.refresh:
            	// The scroll position is saved before the expansion, so refreshList can restore it
            	// when the new list arrives.
            	saveListPosition();
            	expandPlaylist();
            	result = true;
            	break;

            case R.id.share:
            	intent = buildShareIntent();
            	startActivity(intent);
            	result = true;
            	break;

            // Both shuffle entries return false, so the fallback below gets them.
            case R.id.shuffle_mode_off:
            	result = false;
            	break;

            case R.id.shuffle_mode_on:
            	result = false;
            	break;

            // Repeat changes from the menu show no toast, unlike taps on the repeat box.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.goto_current_track:
            	// The current track can be opened only when the service plays this playlist and it
            	// has a current index; otherwise a toast says there is none.
            	if (playlist != null && audioService != null) {
            		boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            		int currentTrackIndex = playlist.getCurrentIndex();
            		if (playlistIsPlaying && currentTrackIndex != -1)
            		{
	                    final Intent gotoIntent = new Intent(this, Podcast10188_Episode.class);
	                    gotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    gotoIntent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast10188_PlaylistManager.setCurrentPlaylist(playlist);
	                    startActivity(gotoIntent);
            		} else {
            			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            		}
            	} else {
        			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	}
            	result = true;
            	break;

            default:
                result = false;
                break;
        }

        if (!result) {
            result = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Stores the scroll position each time the screen leaves the foreground; configChanging is set
     * again only by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        AnalyticsHelper.onPause(this);
    	super.onPause();
        saveListPosition();
        configChanging = false;
    }
    
    /**
     * Fills the track-info dialog from the saved fields, or starts the lookup that gets them when
     * the progress dialog is shown.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
    	super.onPrepareDialog(dialogId, dialog);
        if (dialogId == DIALOG_TRACK_INFO) {
        	// Each field follows one rule: a non-empty value shows its heading, divider line and
        	// text, and an empty or null value hides all three.
        	if (showingTrackInfo && trackInfoView != null) {
        		TextView textView;
        		View heading;

        		textView = (TextView) trackInfoView.findViewById(R.id.title_text);
        		if (textView != null) {
	        		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        			textView.setText(trackInfoTitle);
	        		} else {
	        			textView.setText(getString(R.string.track_has_no_title));
	        		}
        		}

        		heading = trackInfoView.findViewById(R.id.artist_heading);
        		View line = trackInfoView.findViewById(R.id.artist_line);
        		textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            		if (heading != null) heading.setVisibility(View.VISIBLE);
            		if (line != null) line.setVisibility(View.VISIBLE);
            		if (textView != null) {
            			textView.setText(trackInfoArtist);
            			textView.setVisibility(View.VISIBLE);
            		}
        		} else {
            		if (heading != null) heading.setVisibility(View.GONE);
            		if (line != null) line.setVisibility(View.GONE);
            		if (textView != null) textView.setVisibility(View.GONE);
        		}

        		heading = trackInfoView.findViewById(R.id.album_heading);
        		line = trackInfoView.findViewById(R.id.album_line);
        		textView = (TextView) trackInfoView.findViewById(R.id.album_text);
        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            		if (heading != null) heading.setVisibility(View.VISIBLE);
            		if (line != null) line.setVisibility(View.VISIBLE);
            		if (textView != null) {
            			textView.setText(trackInfoAlbum);
            			textView.setVisibility(View.VISIBLE);
            		}
        		} else {
            		if (heading != null) heading.setVisibility(View.GONE);
            		if (line != null) line.setVisibility(View.GONE);
            		if (textView != null) textView.setVisibility(View.GONE);
        		}

        		heading = trackInfoView.findViewById(R.id.year_heading);
        		line = trackInfoView.findViewById(R.id.year_line);
        		textView = (TextView) trackInfoView.findViewById(R.id.year_text);
        		if (trackInfoYear != null && trackInfoYear.length() > 0) {
            		if (heading != null) heading.setVisibility(View.VISIBLE);
            		if (line != null) line.setVisibility(View.VISIBLE);
            		if (textView != null) {
            			textView.setText(trackInfoYear);
            			textView.setVisibility(View.VISIBLE);
            		}
        		} else {
            		if (heading != null) heading.setVisibility(View.GONE);
            		if (line != null) line.setVisibility(View.GONE);
            		if (textView != null) textView.setVisibility(View.GONE);
        		}

        		heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		line = trackInfoView.findViewById(R.id.shoutcast_line);
        		textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            		if (heading != null) heading.setVisibility(View.VISIBLE);
            		if (line != null) line.setVisibility(View.VISIBLE);
            		if (textView != null) {
            			textView.setText(trackInfoShoutcast);
            			textView.setVisibility(View.VISIBLE);
            		}
        		} else {
            		if (heading != null) heading.setVisibility(View.GONE);
            		if (line != null) line.setVisibility(View.GONE);
            		if (textView != null) textView.setVisibility(View.GONE);
        		}

        		heading = trackInfoView.findViewById(R.id.description_heading);
        		line = trackInfoView.findViewById(R.id.description_line);
        		textView = (TextView) trackInfoView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            		if (heading != null) heading.setVisibility(View.VISIBLE);
            		if (line != null) line.setVisibility(View.VISIBLE);
            		if (textView != null) {
            			textView.setText(trackInfoDescription);
            			textView.setVisibility(View.VISIBLE);

            			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            			if (scrollView != null) {
                            // Scrolling is posted, so it runs after the dialog's layout is done.
                            scrollView.post(new ScrollToBottomTask(this, scrollView));
                        }
            		}
        		} else {
            		if (heading != null) heading.setVisibility(View.GONE);
            		if (line != null) line.setVisibility(View.GONE);
            		if (textView != null) textView.setVisibility(View.GONE);
        		}
            }
        } else if (dialogId == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item;

            item = trackInfoItem;
            if (item != null) {
                // Live streams, bundled assets and other URIs each use their own loader; every
                // task is stored in infoLoadTask, so onDestroy can cancel it.
                if (item.getType().isLiveStream()) {
                    StreamInfoCallback callback = new StreamInfoCallback(this, item);
                    StreamStatsTask task = new StreamStatsTask(callback);
                    infoLoadTask = task;
                    task.execute(item.getUri());
                } else {
                    TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoader task;
                        task = new MetadataLoader(callback);
                        infoLoadTask = task;
                        try {
                            String filePath, filename;
                            filename = item.getUri();
                            String audioFolder = playlist.getAudioFolder();
                            // For example, the folder "audio" and the URI "ep1.mp3" give
                            // "audio/ep1.mp3"; a null or empty folder uses the URI alone.
                            filePath = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + filename : filename;
                            AssetFileDescriptor assetFile = getAssets().openFd(filePath);
                            task.execute(new AssetFileDescriptor[] {assetFile});
                        } catch (IOException ioExc) {
                            ioExc.printStackTrace();
                            infoLoadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoTask(this, item));
                            }
                        }
                    } else {
                        TrackInfoLoader task = new TrackInfoLoader(callback);
                        infoLoadTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item to look up, an error task is posted rather than run at once,
                // because the dialog is still being prepared.
                if (handler != null) {
                    handler.post(new TrackInfoErrorTask(this));
                }
            }
        }
    }

    /**
     * The "go to current track" entry is visible only when the service plays this playlist and
     * that playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result;

        result = false;

        MenuItem gotoCurrentTrackMenuItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackMenuItem != null) {
            if (playlist != null && audioService != null) {
        		boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        		int currentTrackIndex = playlist.getCurrentIndex();
        		gotoCurrentTrackMenuItem.setVisible(playlistIsPlaying && currentTrackIndex != -1);
        	} else {
        		gotoCurrentTrackMenuItem.setVisible(false);
        	}
        }

        // Only the superclass result decides the value, since the local result starts as false.
        result |= super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AnalyticsHelper.onRestart();
    	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);

    	listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }

        AnalyticsHelper.onResume(this);
    }

    /**
     * Marks a configuration change in progress; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the track-info dialog, the refresh flags and the status text
     * for onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog is shown; otherwise no offset is
        // written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
        	View view;
        	view = trackInfoView.findViewById(R.id.scrollview);
        	if (view != null) {
        		trackInfoScrollY = view.getScrollY();
        		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the services and registers the receivers; the null and flag checks keep repeated
     * starts from binding or registering twice.
     */
    @Override
    protected void onStart() {
        IntentFilter filter;

        super.onStart();

        AnalyticsHelper.onStart(this);

        ActionBarHelper.applyTheme(this, this.getSupportActionBar(), themeStyle);

        // The play mode preference is read again on each start, so changes made in the preferences
        // screen apply when the user returns.
        playbackMode = PodcastPreferences.getPlayMode(this);
        startAudioService();
        // The cache service is bound with the same guard flags as the audio service;
        // CacheServiceConnection2 receives the connection.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev449259.app409722.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Every receiver is created only when its field is null; onStop unregisters it and nulls
        // the field, so each start registers it once.
        if (audioCacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev449259.app409722.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast10188$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev449259.app409722.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev449259.app409722.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev449259.app409722.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev449259.app409722.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev449259.app409722.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast10188$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev449259.app409722.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev449259.app409722.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Podcast10188$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
        	filter = new IntentFilter("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_LOADED");

        	filter.addAction("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);

        	playlistManagerReceiver = new Podcast10188$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, filter);
        	}
        }
    }

    /**
     * Undoes everything onStart did, in the same instance, and saves the playlist if it came from
     * the manager.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The save is skipped while the manager is still busy saving.
        if (playlistExpandable && !Podcast10188_PlaylistManager.isSaving(this)) {
        	savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinding also covers a bind that is still pending; both flags are cleared, so the next
        // onStart binds afresh.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops its cache service before that service is unbound below.
        TrackListAdapter adapter = (TrackListAdapter) this.getListAdapter();
        if (adapter != null) {
            adapter.setCacheSource(null);
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }

        // These views are looked up again on demand by playTrack, followPlayer and the receivers.
        trackTitleView = null;
        seekBar = null;
        blinkTimer.stop();

       	// The spinner is removed, since no receiver is left to hear the end of an expansion.
       	hideRefreshProgress();

        AnalyticsHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * For example, a title "Intro" with the album "Show", no artist and no date, and the URI
     * "ep1.mp3" becomes "Intro (Show) ep1.mp3". The date is parsed by DateParser and written as an
     * abbreviated date. An item without a title gives its URI alone or an empty string, and a null
     * item gives an empty string. Every result is wrapped in the listening_to string.
     */
    private String buildItemTitle(AudioItem item)
    {
    	String listTitle = ""; 
        
    	if (item != null) {
    		listTitle = item.getTitle();
    		if (listTitle != null && listTitle.length() > 0) {
        		String album = item.getAlbum();
        		String artist = item.getArtist();
        		String date = item.getDate();
        		
        		boolean haveAlbum = album != null && album.length() > 0;
        		boolean haveArtist = artist != null && artist.length() > 0;
        		boolean haveDate = date != null && date.length() > 0;
        		if (haveAlbum || haveArtist || haveDate) {
        		    String albumDetails;

        			albumDetails = listTitle + " (";
        			if (haveAlbum) {
        				albumDetails += album;
        				if (haveArtist) albumDetails += ", " + artist;
        				if (haveDate) albumDetails += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        			} else if (haveArtist) {
                        albumDetails += artist;
                        if (haveDate) albumDetails += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        			} else if (haveDate) {
                        albumDetails += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        			}
        			albumDetails += ")";
        			listTitle = albumDetails;
        		}
        		if (listTitle.length() > 0) listTitle += " ";
        		listTitle += item.getUri();
    		} else {
    			String url = item.getUri();
    			if (url != null && url.length() > 0) {
        			listTitle = item.getUri();
        		} else {
        			listTitle = "";
        		}
    		}
    	}

    	return getString(R.string.listening_to, listTitle);
    }

    /**
     * Makes the row the current track, hands this playlist to the service and sends a play command
     * for it, resuming from the saved cache progress when there is any.
     */
    final void playTrack(int itemIndex)
    {
        Intent intent;
        AudioItem selectedItem;

        if (playlist != null) {
            playlist.setCurrentIndex(itemIndex);
        }

        ListAdapter adapter;
        adapter = this.getListAdapter();
        // The adapter position is taken to be the playlist index, since the same value is used for
        // both.
        selectedItem = (AudioItem) adapter.getItem(itemIndex);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(2);
            audioService.setUserInitiated(true);
            intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev449259.app409722.extra.TRACK_INDEX", itemIndex);

            // -1 means no saved progress, so no SEEK_TO is sent; 0 is sent and plays from the
            // start.
            int seekPos = -1;
            if (audioCacheService != null) {
                seekPos = audioCacheService.getProgress(selectedItem.getUri());
                if (seekPos >= 0) {
                    intent.putExtra("com.mivorio.dev449259.app409722.extra.SEEK_TO", seekPos);
                }
            }
            startService(intent);

            trackTitleView = null;
            // Binding with the play intent gives the activity a service reference when it had
            // none; serviceBinding keeps startAudioService from binding a second time.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Binds the audio service with a START action once; the flags make it a no-op while bound or
     * still binding.
     */
    final void startAudioService()
    {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev449259.app409722.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev449259.app409722.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * True only when both exist and the service holds a playlist that isSamePlaylist matches to
     * this one; the receivers use this test to filter broadcasts.
     */
    final boolean isCurrentPlaylistPlaying()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Checks the cache file on disk rather than the service's status; a null or empty URI, or no
     * cache service, gives false.
     */
    boolean isInCache(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Hands the playlist to the service, keeping the service's current track selected in it
    void updateServicePlaylist(Playlist newPlaylist)
    {
        // Nothing happens unless both the service and the new playlist exist.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.checkInstances();
                // When the service already holds this activity's own playlist object, only the
                // state is copied. Otherwise a different list is kept unless it is the same
                // playlist, and the current index is carried over.
                if (currentPlaylist != playlist) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = currentPlaylist.getCurrentIndex();
                    // The service's index is trusted only when it still points at the item the
                    // service plays; otherwise that item is found in the new list by identity, and
                    // then by URI. For example, an item at index 4 of the old list that is now at
                    // 2 makes 2 current.
                    if (index == -1 || !currentPlaylist.getItem(index).isSameItem(audioService.getCurrentItem())) {
                        AudioItem playing = audioService.getCurrentItem();
                        if (playing != null) {
                            index = newPlaylist.indexOfItem(playing);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(playing.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // If the item is not found, the new list keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setState(audioService.getPlaybackState());
            }
            // A service without a playlist gets the new list too, though without a state copied
            // from it.
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(2);
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist and stores its name where
     * getRepeatMode reads it. A non-empty message reuses one toast, so quick taps replace its text
     * instead of queueing.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
    {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev449259.app409722.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        } 
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * The repeat mode that setRepeatMode keeps in preferences; OFF until one is chosen.
     */
    final RepeatMode getRepeatMode()
    {
        // Reads the same preferences file and key that setRepeatMode writes.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev449259.app409722.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", "OFF"));
    }

    /**
     * The seek bar and time follow the player: the bar moves every second while playing, and the
     * time blinks while paused.
     */
    final void followPlayer()
    {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        // Without the views or the service there is nothing to sync, so it returns.
        if (seekBar == null || currentTimeView == null || audioService == null) return;
        // The maximum is set only once the player is prepared, since the duration is not asked for
        // before that.
        if (audioService.isPrepared()) seekBar.setMax(audioService.getDuration());
        // Pending runs of the updater are removed before one immediate run, so a second copy is
        // never left queued.
        seekBar.removeCallbacks(progressUpdater);
        progressUpdater.run();
        if (audioService.isPaused()) {
            blinkTimer.start();
        } else {
            blinkTimer.stop();
            // The time view is forced visible, because the blink timer may have stopped while the
            // view was hidden.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks storage, the item and the device, then asks the ringtone service to set the item as
     * the given sound type; each failed check only shows a toast.
     */
    private void setItemAsSound(int itemIndex, int soundType)
    {
        String errorMessage;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selected;
                if (playlist.isValidIndex(itemIndex)) {
                    selected = playlist.getItem(itemIndex);
                } else {
                    selected = null;
                }
                if (selected != null) {
                	if (!selected.getType().isLiveStream()) {
                        final TelephonyManager tel;
                        boolean telephonyPresent;

                        tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone; only a device whose phone
                        // type is NONE refuses, and only for ringtones, so notification and alarm
                        // sounds still work there.
                        telephonyPresent = tel == null || tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if (!telephonyPresent && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent;
                            // The service gets the item, the audio folder and the type; its result
                            // comes back to SetRingtoneReceiver.
                            intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev449259.app409722.SetRingtoneService.AUDIO_ITEM", selected);
                            intent.putExtra("com.mivorio.dev449259.app409722.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                            intent.putExtra("com.mivorio.dev449259.app409722.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                    } else {
                        errorMessage = getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType));
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            errorMessage = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType));
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws, and
     * this class only ever passes these three.
     */
    private String getSoundTypeName(int soundType)
    {
        String name;

        switch(soundType) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;

		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return name;
    }

    /**
     * Installs the adapter on the first call and later swaps its playlist and cache source, then
     * restores the saved scroll position.
     */
    void refreshList(ListView listView)
    {
        if (listView != null) {
        	ListAdapter adapter;
        	adapter = this.getListAdapter();
            if (adapter == null) {
                adapter = new TrackListAdapter(this, playlist, audioCacheService);
                setListAdapter(adapter);
            } else {
                TrackListAdapter trackListAdapter = (TrackListAdapter) adapter;
                if (trackListAdapter != null) {
                    trackListAdapter.setPlaylist(playlist);
                    // A null cache service is not passed on, so the adapter keeps the one it had.
                    if (audioCacheService != null) {
                        trackListAdapter.setCacheSource(audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
            	int listIndex = prefs.getInt("listIndex", 0);
            	int listTop = prefs.getInt("listTop", 0);
            	// The values come from saveListPosition; for example, 5 and -20 show row 5
            	// scrolled up by 20 pixels.
            	getListView().setSelectionFromTop(listIndex, listTop);
            }

            // This runs only once per set flag: track 0 starts when the service has finished, or
            // when it is paused on another playlist.
            if (needsSync && playlist != null && audioService != null) {
            	boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            	if (audioService.isCompleted() || (audioService.isPaused() && !playlistIsPlaying)) {
            		playTrack(0);
            	}
            	needsSync = false;
            }
        }
    }

    /**
     * Keeps the text in statusText, so onSaveInstanceState can save it even while the view is
     * missing.
     */
    void setTrackTitle(String title) {
    	statusText = title;
    	if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }

    final PlaybackMode getShuffleMode()
    {
        PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;

    	if (playbackMode == null) {
    		if (playlist != null) {
    			playbackMode = playlist.getPlaybackMode();
    		} else if (audioService != null) {
    			playbackMode = audioService.getPlaybackMode();
    		} else {
    			playbackMode = PlaybackMode.SEQUENTIAL;
    		}
    	}
    	return playbackMode;
    }

    /**
     * Builds an empty template playlist for the manager and sends it the resource array ids to
     * fill it with. The manager saves the result after expanding and replies with
     * PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast10188_PlaylistManager.class);
    	Playlist template = new PlaylistExpander(this)
    		.setPath("Podcast10188/podcast_playlist_409722_449259_10188")
    		.setSortMode(SortMode.MANUAL)
    		.setPlaybackMode(getShuffleMode())
    		.setRepeatMode(RepeatMode.OFF)
    		.setDetailActivity("com.mivorio.dev449259.app409722.Podcast10188_Episode")
    		.build();
    	if (template != null) {
            // The template goes through the manager's static slot rather than the intent.
            Podcast10188_PlaylistManager.setCurrentPlaylist(template);
    		intent.putExtra("com.mivorio.dev449259.app409722.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast10188_track_files);
    		intent.putExtra("com.mivorio.dev449259.app409722.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast10188_track_titles);
    		intent.putExtra("com.mivorio.dev449259.app409722.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast10188_track_descriptions);
    		intent.putExtra("com.mivorio.dev449259.app409722.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast10188_track_types);
    		intent.putExtra("com.mivorio.dev449259.app409722.PlaylistManager.extra.FILENAME", "Podcast10188_playlist.json");
    		intent.putExtra("com.mivorio.dev449259.app409722.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		// The spinner runs until the receiver hides it on PLAYLIST_EXPANDED or
    		// ERROR_EXPANDING.
    		showRefreshProgress();
    	} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If no template could be built, the current playlist is drawn again as it is.
			refreshList(this.getListView());
    	}
    }

    /**
     * Builds a plain-text share intent about what is playing, the current playlist item, or else
     * the screen's own title.
     */
    private Intent buildShareIntent()
    {
        Intent shareIntent;
        String shareText;
        
		shareText = "";
        if (audioService != null && audioService.isActive()) {
        	shareText = audioService.getNowPlayingText();
        	// Empty text and the no_track string give no text, so only the URI is shared; for
        	// example, "Song" with a URI "ep1.mp3" shares the listening_to text for "Song"
        	// followed by " ep1.mp3".
        	if (shareText == null || shareText.length() == 0 || shareText.equals(getString(R.string.no_track))) {
        		shareText = "";
        	} else {
        		shareText = getString(R.string.listening_to, shareText);
        	}
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
            	if (shareText.length() > 0) shareText += " ";
            	shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	AudioItem item = playlist.getCurrentItem();
            shareText = buildItemTitle(item);
        }

        // The fallback makes sure the shared text is never empty.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeStyle));
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        
        return shareIntent;
    }

    /**
     * If the refresh item does not exist yet, the request is remembered in progressPending and is
     * shown by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressPending = false;
    	} else {
    		progressPending = true;
    	}
    }

    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	// Clearing the flag also drops a request still waiting for the menu.
    	progressPending = false;
    }
    
    /**
     * The manager reads the playlist from its static slot, so the slot is set before the SAVE
     * intent is sent.
     */
    final void savePlaylist() {
    	Intent intent = new Intent("com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.action.SAVE", null, this, Podcast10188_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev449259.app409722.PlaylistManager.extra.FILENAME", "Podcast10188_playlist.json");
    	Podcast10188_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }

    /**
     * Stores the first visible row and its pixel top, plus the playback state and the current
     * track, in the activity's own preferences for refreshList to read.
     */
    private void saveListPosition() {
		int listViewIndex = getListView().getFirstVisiblePosition();
		int listViewTop = 0;
		View view = getListView().getChildAt(0);
		// The top is negative when the first row is partly scrolled off, and 0 when the list has
		// no child views.
		if (view != null) listViewTop = view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listViewIndex);
				editor.putInt("listTop", listViewTop);
		    	if (playlist != null) {
		    		editor.putString("playerState", playlist.getState().name());
		    		editor.putInt("currentTrack", playlist.getCurrentIndex());
		    	}
				editor.commit();
			}
		}
    }

}
