/*
 * Drives a single AudioPlayer through Stopped, Preparing, Playing and Paused for the bound
 * Playlist. Commands arrive through onStartCommand and go to the process methods. playTrack and
 * startPlayer build a fresh player each time; onPrepared moves it to Playing or Paused, and
 * onCompletion chooses what follows from the repeat mode. Every state change passes through
 * setPlaybackState, which starts the player with audio focus, mirrors the state into the playlist
 * and the download cache, and broadcasts it within the app's package. The bound AudioCacheService
 * also stores each URL's resume position in its progress field.
 */
package com.mivorio.dev449259.app409722;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

/**
 * Plays the tracks of its playlist with a MediaPlayer. Screens bind it for queries and start it
 * with the actions below; it holds audio focus while playing, shows a notification and broadcasts
 * state, position, track changes and errors. A track in the download cache plays from its file,
 * any other remote track streams from its URL. SoundboardService extends it.
 */
public class AudioService extends Service
	implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, ServiceConnection
{
	/**
	 * Actions onStartCommand compares against. Screens build their intents through the
	 * get...Action methods, e.g. Audio50875 uses getPlayAction.
	 */
	public static final String INTENT_PREFIX = "com.mivorio.dev449259.app409722.audio.";
	public static final String PLAY = INTENT_PREFIX + "action.PLAY";
	public static final String PAUSE = INTENT_PREFIX + "action.PAUSE";
	public static final String STOP = INTENT_PREFIX + "action.STOP";
	public static final String SKIP = INTENT_PREFIX + "action.SKIP";
	public static final String REWIND = INTENT_PREFIX + "action.REWIND";
	public static final String URL = INTENT_PREFIX + "action.URL";

	/**
	 * Prefixes for extra keys and broadcast actions. EXTRA + "TRACK_INDEX" is the key under which
	 * a screen passes the tapped index.
	 */
	static final String EXTRA = "com.mivorio.dev449259.app409722.extra.";
	static final String BROADCAST = "com.mivorio.dev449259.app409722.broadcast.";
	/**
	 * Notification channel id, created on Android O and later.
	 */
	private static final String CHANNEL_ID = "playback";

	AudioPlayer player;
	AudioFocusHelper audioFocusHelper;
	/**
	 * Changes only on a granted request, a successful abandon, or a callback from
	 * AudioFocusHelper.
	 */
	FocusState focusState = FocusState.NoFocusNoDuck;
	PlaybackState playbackState = PlaybackState.Stopped;

	private Playlist playlist;
	/**
	 * Sent with every STATE_CHANGED. A start intent's PLAYER_TYPE extra replaces it; without that
	 * extra the old value is kept.
	 */
	private int playerType;
	// index and item being played; the URL is the item's uri, the key of the download cache
	private int currentIndex = -1;
	private AudioItem currentItem;
	private String currentUrl = "";
	private boolean streaming;
	private boolean completed;
	/**
	 * When false, a prepared track waits in Paused until a PLAY resumes it.
	 */
	private boolean autoStart = true;
	// a pause the user asked for is not undone when audio focus comes back
	private boolean userInitiated;
	// a pause asked for while the track is still preparing, applied once it is prepared
	private boolean pauseWhenPrepared;
	/**
	 * Milliseconds for onPrepared to seek to. Zero or a negative value starts from the beginning.
	 */
	private int startPosition;
	private AudioCacheService cacheService;
	/**
	 * True by default, so the first setPlaylist binds the cache.
	 */
	private boolean cacheAvailable = true;
	private boolean cacheBound;
	private String notificationText = "";
	private boolean notificationShown;

	public String getPlayAction() { return PLAY; }
	public String getPauseAction() { return PAUSE; }
	public String getStopAction() { return STOP; }
	public String getSkipAction() { return SKIP; }
	public String getRewindAction() { return REWIND; }
	/**
	 * Kept in methods, so a subclass can return its own notification id and request code.
	 */
	int getNotificationId() { return 3; }
	int getRequestCode() { return 4; }

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here, so focus requests have a helper before any command arrives.
		audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
	}

	@Override
	public IBinder onBind(Intent intent) { return new ServiceBinder(this); }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			// Read before dispatch, so the STATE_CHANGED sent by this command already carries the
			// new type.
			playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);

			if (PLAY.equals(action)) {
				processPlayRequest(intent);
			} else if (PAUSE.equals(action)) {
				processPauseRequest(true);
			} else if (STOP.equals(action)) {
				processStopRequest();
			} else if (SKIP.equals(action)) {
				processSkipRequest();
			} else if (REWIND.equals(action)) {
				processRewindRequest();
			} else if (URL.equals(action)) {
				processUrlRequest(intent);
			}
		}
		// Not sticky: a killed service is not recreated to replay the last command.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		giveUpAudioFocus();
		cancelNotification();
		// Only unbinds if setCacheAvailable's bindService succeeded, since unbinding a connection
		// that was never bound throws.
		if (cacheBound) unbindService(this);
		super.onDestroy();
	}

	/**
	 * Plays TRACK_INDEX (else the playlist's current track) from SEEK_TO. A paused track resumes;
	 * a track already preparing or playing is left alone.
	 */
	void processPlayRequest(Intent playIntent) {
		if (playlist == null) return;
		// -1 means no seek. For example, playTrack(index, -1) sets startPosition to -1, and
		// onPrepared skips seeking because -1 is not above 0.
		final int seekPos = playIntent != null ? playIntent.getIntExtra(EXTRA + "SEEK_TO", -1) : -1;
		// Without TRACK_INDEX the playlist's current index is kept, so setTrackIndex decides what
		// a bare PLAY plays.
		if (playIntent != null) playlist.setCurrentIndex(playIntent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex()));
		final int index = playlist.getCurrentIndex();
		final AudioItem item = playlist.getItem(index);

		if (item == null) return;
		// A live player with the same index and the same URI means the request targets the loaded
		// track. Preparing and Playing are left as they are, and only a pending pause is
		// cancelled.
		if (player != null && index == currentIndex && item.isSameItem(currentItem)) {
			pauseWhenPrepared = false;
			if (playbackState == PlaybackState.Paused) {
				// seekTo does nothing unless the player reports a known duration.
				if (seekPos >= 0) seekTo(seekPos);
				setPlaybackState(PlaybackState.Playing);
				updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
			}
		} else {
			playTrack(index, seekPos);
		}
	}

	void processPauseRequest(boolean userInitiated) {
		// Stored even when nothing is playing. onGainedAudioFocus resumes only pauses that were
		// not the user's.
		this.userInitiated = userInitiated;
		if (playbackState == PlaybackState.Playing) {
			player.pause();
			setPlaybackState(PlaybackState.Paused);
			onPlaybackPaused();
			updateNotification(getTrackTitle());
		} else if (playbackState == PlaybackState.Preparing) {
			// A preparing player cannot be paused yet, so onPrepared lands in Paused instead of
			// Playing.
			pauseWhenPrepared = true;
		}
	}

	void processStopRequest() {
		if (playbackState != PlaybackState.Stopped) {
			// Runs before releasePlayer while currentUrl still names the track, and resets its
			// saved position to 0.
			onPlaybackStopped();
			releasePlayer();
			giveUpAudioFocus();
			cancelNotification();
			setPlaybackState(PlaybackState.Stopped);
		}
		// Runs in every case, even when already stopped; bound screens still keep the service
		// alive until they unbind.
		stopSelf();
	}

	void processSkipRequest() {
		if (playlist != null) {
			// The position is saved only for a prepared track, since getPosition is -1 otherwise.
			if (isPrepared()) onPlaybackSkipped();
			// If moveNext returns false, nothing changes and the current track keeps playing.
			if (playlist.moveNext(TrackChangeReason.MANUAL)) playTrack(playlist.getCurrentIndex(), 0);
		}
	}

	void processRewindRequest() {
		if (playlist != null) {
			if (isPrepared()) onPlaybackSkipped();
			if (playlist.movePrevious()) playTrack(playlist.getCurrentIndex(), 0);
		}
	}

	/**
	 * Streams the intent's data URI outside the playlist.
	 */
	void processUrlRequest(Intent intent) {
		final String url = intent.getDataString();
		if (url != null && url.length() > 0) {
			// -1 marks playback outside the playlist, so onCompletion stops instead of advancing.
			currentIndex = -1;
			startPlayer(null, url, 0);
		}
	}

	private void playTrack(int index, int position) {
		final AudioItem item = playlist.getItem(index);
		if (item == null) return;
		// Compared before currentIndex is updated. Replaying the same index, as ONE_TRACK repeat
		// does, sends no TRACK_CHANGED.
		final boolean changed = index != currentIndex;
		playlist.setCurrentIndex(index);
		currentIndex = index;
		startPlayer(item, item.getUri(), position);
		if (changed) {
			Intent intent = new Intent(BROADCAST + "TRACK_CHANGED");
			intent.putExtra(EXTRA + "TRACK_INDEX", index);
			broadcast(intent);
		}
	}

	private void startPlayer(AudioItem item, String url, int position) {
		// Only one player exists at a time, so the old one is released first.
		releasePlayer();
		// the track that leaves the player is no longer playing, as CacheRefreshTask reconciles it
		if (playbackState == PlaybackState.Playing) updateCacheStatus(PlaybackState.Stopped);
		completed = false;
		pauseWhenPrepared = false;
		currentItem = item;
		currentUrl = url;
		startPosition = position;
		// Only REMOTE items look in the cache. A REMOTE item with a cached path plays from that
		// file; STREAM items and URL requests (item null) use the URL.
		final String file = (item != null && item.isDownloadable()) ? getCachedFile(url) : null;
		// Example: a REMOTE item with no cached file streams, as does a URL request. An asset or a
		// FILE item never streams.
		streaming = file == null && (item == null || item.isRemote());

		player = new AudioPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item != null && item.isAsset()) {
				// Asset URIs are relative to the playlist's audio folder; for example, folder a
				// and URI b.mp3 open a/b.mp3.
				AssetFileDescriptor afd = getAssets().openFd(playlist.getAudioFolder() + "/" + url);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				player.setDataSource(file != null ? file : url);
			}
			// Preparing is set before prepareAsync, so a pause that arrives during preparation is
			// recorded in pauseWhenPrepared.
			setPlaybackState(PlaybackState.Preparing);
			player.prepareAsync();
			updateNotification(getTrackTitle());
		} catch (IOException | IllegalArgumentException e) {
			// A bad source releases everything and broadcasts ERROR; NOW_PLAYING_TEXT_CHANGED
			// below is still sent.
			stopWithError(e.getMessage());
		}
		broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED"));
	}

	private String getCachedFile(String url) {
		// Any missing piece gives null and the URL is used: cache turned off, not bound yet, not
		// cached, or an empty path.
		if (cacheAvailable && cacheService != null && cacheService.isCached(url)) {
			String path = cacheService.getFilePath(url);
			if (path != null && path.length() > 0) return path;
		}
		return null;
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void stopWithError(String message) {
		releasePlayer();
		giveUpAudioFocus();
		cancelNotification();
		setPlaybackState(PlaybackState.Stopped);
		Intent intent = new Intent(BROADCAST + "ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.error_message, message));
		broadcast(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Seeks only when the duration is known, so a live stream ignores the start position.
		if (startPosition > 0 && player.supports(MediaFeature.SEEK_TO)) player.seekTo(startPosition);
		// It is setPlaybackState(Playing) that actually starts the player.
		setPlaybackState(autoStart && !pauseWhenPrepared ? PlaybackState.Playing : PlaybackState.Paused);
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		// The first real show; earlier updateNotification calls only stored the text.
		showNotification();
	}

	/**
	 * Repeating one track plays it again; otherwise the playlist moves on, wrapping only when
	 * repeating all. Past the end the service stops and counts as completed.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		onPlaybackCompleted();
		// With no playlist, or after a URL request (index -1), there is nothing to advance to.
		if (playlist == null || currentIndex == -1) {
			processStopRequest();
			return;
		}
		switch (playlist.getRepeatMode()) {
		case ONE_TRACK:
			playTrack(currentIndex, 0);
			break;
		default:
			if (playlist.moveNext(TrackChangeReason.MANUAL)) {
				playTrack(playlist.getCurrentIndex(), 0);
			} else {
				processStopRequest();
				// Set after processStopRequest, so isCompleted stays true until the next
				// startPlayer clears it.
				completed = true;
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		stopWithError(what + " (" + extra + ")");
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/**
	 * Playing starts the prepared player when it is not running yet, with audio focus. Every
	 * state goes to the playlist and out in a STATE_CHANGED broadcast.
	 */
	void setPlaybackState(PlaybackState state) {
		// The isPlaying check keeps a repeated Playing from calling start twice. Focus is
		// requested first, but start does not wait for it to be granted.
		if (state == PlaybackState.Playing && player != null && !player.isPlaying()) {
			requestAudioFocus();
			player.start();
		}
		playbackState = state;
		if (playlist != null) playlist.setState(state);
		// Runs for every state; updateCacheStatus does nothing for Preparing.
		updateCacheStatus(state);
		Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", state.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
		// Left out for URL requests, which have no item.
		if (currentItem != null) intent.putExtra(EXTRA + "CURRENT_ITEM", currentItem);
		broadcast(intent);
	}

	/**
	 * The current item's status in the download cache follows the player: STREAMING or PLAYING,
	 * PAUSED, and STOPPED once stopped.
	 */
	private void updateCacheStatus(PlaybackState state) {
		// URL requests have no item and leave the cache untouched, as does playback while the
		// cache is unbound.
		if (cacheService == null || currentItem == null) return;
		if (state == PlaybackState.Playing) {
			cacheService.setStatus(currentUrl, streaming ? DownloadStatus.STREAMING : DownloadStatus.PLAYING);
		} else if (state == PlaybackState.Paused) {
			cacheService.setStatus(currentUrl, DownloadStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			cacheService.setStatus(currentUrl, DownloadStatus.STOPPED);
		}
	}

	private void broadcast(Intent intent) {
		// Delivery is limited to receivers in this app's package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	// Hooks around playback; SoundboardService keeps no positions and overrides them
	protected void onPlaybackPaused() { savePosition(currentUrl, getPosition()); }
	protected void onPlaybackSkipped() { savePosition(currentUrl, getPosition()); }
	protected void onPlaybackStopped() { clearPosition(currentUrl); }
	protected void onPlaybackCompleted() { clearPosition(currentUrl); }
	/**
	 * Clearing writes 0, the same as a position at the very start.
	 */
	protected void clearPosition(String file) { savePosition(file, 0); }

	/**
	 * Keeps the position in the download cache, where the screens resume from it, and sends it as
	 * POSITION_CHANGED.
	 */
	protected void savePosition(String url, long position) {
		// Goes to the cache's progress field; the cast keeps the int range that getPosition
		// already returns.
		if (cacheService != null) cacheService.setProgress(url, (int) position);
		Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
		intent.putExtra(EXTRA + "FILE", url);
		intent.putExtra(EXTRA + "SEEK_POSITION", (int) position);
		broadcast(intent);
	}

	void requestAudioFocus() {
		// Skipped when already Focused. A denied request leaves focusState unchanged.
		if (focusState != FocusState.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) focusState = FocusState.Focused;
	}

	private void giveUpAudioFocus() {
		if (focusState == FocusState.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus()) focusState = FocusState.NoFocusNoDuck;
	}

	final void onGainedAudioFocus() {
		focusState = FocusState.Focused;
		// Restores full volume after a duck to 0.1.
		if (player != null) player.setVolume(1.0f, 1.0f);
		// Resumes only a pause caused by losing focus; a pause the user asked for stays paused.
		if (playbackState == PlaybackState.Paused && !userInitiated) setPlaybackState(PlaybackState.Playing);
	}

	final void onLostAudioFocus(boolean canDuck) {
		focusState = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
		if (canDuck && player != null) {
			// Ducks to a tenth of the volume and keeps playing. Any other loss pauses, marked as
			// not user-initiated.
			player.setVolume(0.1f, 0.1f);
		} else {
			processPauseRequest(false);
		}
	}

	String getTrackTitle() {
		String title = currentItem != null ? currentItem.getTitle() : null;
		// A null or empty title falls back to the URL, as with a URL request that has no item.
		return (title != null && title.length() > 0) ? title : currentUrl;
	}

	/**
	 * Sets the notification's text, showing it again when it is up.
	 */
	void updateNotification(String text) {
		notificationText = text;
		if (notificationShown) showNotification();
	}

	void showNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating an existing channel again is harmless, so this runs on every show.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		PendingIntent content = PendingIntent.getActivity(this, getRequestCode(),
			getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.notify(getNotificationId(), builder.setSmallIcon(android.R.drawable.ic_media_play)
			.setContentTitle(getString(R.string.app_name)).setContentText(notificationText)
			.setContentIntent(content).setOngoing(true).build());
		notificationShown = true;
	}

	private void cancelNotification() {
		if (notificationShown) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getNotificationId());
			notificationShown = false;
		}
	}

	/**
	 * The service binds AudioCacheService, with its first playlist or when told the cache is
	 * available, to find downloaded tracks; with the cache unavailable every remote track streams.
	 */
	public void setCacheAvailable(boolean available) {
		cacheAvailable = available;
		// Binds at most once. Turning the cache off keeps the binding, but getCachedFile stops
		// consulting it.
		if (available && !cacheBound) {
			cacheBound = bindService(new Intent("com.mivorio.dev449259.app409722.AudioCache.action.START", null, this, AudioCacheService.class), this, BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast expects the binder to be a ServiceBinder.
		cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Until the cache reconnects, remote tracks stream, and statuses and positions are not
		// written to it.
		cacheService = null;
	}

	public Playlist getPlaylist() { return playlist; }
	/**
	 * Each new playlist re-runs setCacheAvailable, so the cache is bound if it is not yet.
	 */
	public void setPlaylist(Playlist playlist) { this.playlist = playlist; setCacheAvailable(cacheAvailable); }
	public int getPlayerType() { return playerType; }
	public void setPlayerType(int playerType) { this.playerType = playerType; }
	public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
	public void setUserInitiated(boolean userInitiated) { this.userInitiated = userInitiated; }

	/** The playlist's shuffle mode. */
	public PlaybackMode getPlaybackMode() { return playlist != null ? playlist.getPlaybackMode() : PlaybackMode.SEQUENTIAL; }

	public void setRepeatMode(RepeatMode repeatMode) { if (playlist != null) playlist.setRepeatMode(repeatMode); }

	/** Sets the track that a PLAY without TRACK_INDEX plays. */
	public void setTrackIndex(int index) { if (playlist != null) playlist.setCurrentIndex(index); }

	public PlaybackState getPlaybackState() { return playbackState; }
	public boolean isPlaying() { return playbackState == PlaybackState.Playing; }
	public boolean isPaused() { return playbackState == PlaybackState.Paused; }
	/**
	 * Prepared means a live player in Playing or Paused; Preparing does not count.
	 */
	public boolean isPrepared() { return player != null && (isPlaying() || isPaused()); }
	public boolean isActive() { return playbackState != PlaybackState.Stopped; }
	public boolean isCompleted() { return completed; }
	/**
	 * streaming keeps its last value after a stop, so both checks also require an active state.
	 */
	public boolean isStreaming() { return isActive() && streaming; }
	public boolean isPlayingFile() { return isActive() && !streaming; }

	public int getCurrentIndex() { return currentIndex; }
	public AudioItem getCurrentItem() { return currentItem != null ? currentItem : AudioItem.empty(); }
	public String getCurrentFile() { return currentUrl; }
	public String getNowPlayingText() { return isActive() ? getTrackTitle() : getString(R.string.no_track); }

	/** Milliseconds, -1 when no track is prepared. */
	public int getPosition() { return isPrepared() ? player.getCurrentPosition() : -1; }
	/**
	 * Same rule as getPosition: -1 unless prepared.
	 */
	public int getDuration() { return isPrepared() ? player.getDuration() : -1; }

	public void seekTo(int position) {
		// Ignored before preparation or when the duration is unknown.
		if (isPrepared() && player.supports(MediaFeature.SEEK_TO)) player.seekTo(position);
	}
}
