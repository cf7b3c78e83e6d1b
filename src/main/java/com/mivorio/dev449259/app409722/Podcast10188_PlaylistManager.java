/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast intent with the default category. Load reads a cached
 * playlist file and rejects it when it is stale. Expand rebuilds the shared current playlist with
 * tracks from four string-array resources and may then save it. Save writes the current playlist
 * to a file. Each step records an ErrorCode both in a field and in private shared preferences, so
 * the static isLoading, isExpanding and isSaving checks work from other components. A CANCEL
 * intent is caught in onStartCommand on the main thread, ahead of queued work, and flags the
 * running cache or expander as cancelled.
 */
package com.mivorio.dev449259.app409722;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists on a background thread and broadcasts the results.
 */
public class Podcast10188_PlaylistManager extends IntentService
{
	/**
	 * Intent actions handled by onHandleIntent; CANCEL is acted on in onStartCommand instead.
	 */
	static final String LOAD = "com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.action.LOAD";
	static final String EXPAND = "com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.action.EXPAND";
	static final String SAVE = "com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.action.SAVE";
	static final String CANCEL = "com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions sent back to callers; PLAYLIST_NOT_LOADED and PLAYLIST_ERROR carry the
	 * status name under the STATUS extra.
	 */
	static final String PLAYLIST_SAVED = "com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String PLAYLIST_LOADED = "com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String PLAYLIST_EXPANDED = "com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String PLAYLIST_ERROR = "com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys shared by the incoming request intents and the outgoing broadcasts.
	 */
	static final String FILENAME = "com.mivorio.dev449259.app409722.PlaylistManager.extra.FILENAME";
	static final String STATUS = "com.mivorio.dev449259.app409722.PlaylistManager.extra.STATUS";
	static final String PLAYLIST_ID = "com.mivorio.dev449259.app409722.PlaylistManager.extra.PLAYLIST_ID";
	static final String MAX_AGE_MILLISECS = "com.mivorio.dev449259.app409722.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String FILES_RES_ID = "com.mivorio.dev449259.app409722.PlaylistManager.extra.FILES_RES_ID";
	static final String TITLES_RES_ID = "com.mivorio.dev449259.app409722.PlaylistManager.extra.TITLES_RES_ID";
	static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev449259.app409722.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String TRACK_TYPES_RES_ID = "com.mivorio.dev449259.app409722.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev449259.app409722.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Preferences file and key that hold the last status name, read back by readStatus.
	 */
	private static final String ERROR_PREFS = "com.mivorio.dev449259.app409722.Podcast10188.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Static so it outlives each service instance; a successful load or expand replaces it, and
	 * SAVE and EXPAND read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy touch these on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistCache playlistCache;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent; LOAD and EXPAND check it.
	 */
	private volatile boolean cancelled;
	private volatile ErrorCode status = ErrorCode.UNKNOWN;

	public Podcast10188_PlaylistManager()
	{
		super("Podcast10188_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * Returns null on cancel, failure, stale data, a missing file or an I/O error. Cancel leaves
	 * the status as it was, normally LOADING; failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist loadedPlaylist = null;

		// A new cache is made for each call and kept in the field so that a CANCEL or onDestroy
		// can mark this read as cancelled.
		playlistCache = new PlaylistCache();

		if (playlistCache != null)
		{
			try
			{
				// The time is taken before the read, so the time spent reading does not count
				// toward the playlist's age.
				long currentTime = System.currentTimeMillis();
				playlistCache.read(this, filename);

				// nothing to return if loading was cancelled or failed
				if (playlistCache.isFailed())
					setStatus(ErrorCode.ERROR_LOADING);
				if (playlistCache.isCancelled() || playlistCache.isFailed())
					return null;

				// if playlist too old or we're not sure how old
				long playlistAge = (currentTime - playlistCache.timestamp);
				// A maxAgeMillis of zero or less turns the age check off. A negative age means the
				// timestamp lies in the future, which also counts as stale. With the one-day
				// default of 86400000 ms, a playlist written 90000000 ms ago is stale and null is
				// returned.
				if ((maxAgeMillis > 0) && ((playlistAge < 0) || (playlistAge > maxAgeMillis)))
				{
					setStatus(ErrorCode.STALE);
				}
				else
				{
					loadedPlaylist = playlistCache.toPlaylist(this);
					setStatus(ErrorCode.FRESH);
				}
			}
			catch (FileNotFoundException ex)
			{
				// A missing file gets its own status, which LOAD passes on in PLAYLIST_NOT_LOADED.
				setStatus(ErrorCode.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(ErrorCode.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename skips the write and falls through to
		// ERROR_SAVING.
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(ErrorCode.SAVING);

			playlistCache = new PlaylistCache(playlist);

			if (playlistCache != null)
			{
				try
				{
					// On success the method returns early; an IOException falls through to the
					// shared error path below.
					playlistCache.write(this, filename);
					setStatus(ErrorCode.SAVED);

					Intent saved = new Intent();
					saved.setAction(PLAYLIST_SAVED);
					saved.addCategory(Intent.CATEGORY_DEFAULT);
					saved.putExtra(FILENAME, filename);
					sendBroadcast(saved);

					return;
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}

		// broadcastError reads the status field, so the status is set first.
		setStatus(ErrorCode.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Stores the status in shared preferences so it can be read after the service has stopped.
	 */
	private void setStatus(ErrorCode status) {
		// commit writes synchronously, so the stored status is in place before any broadcast that
		// follows.
		this.status = status;

		SharedPreferences p = getSharedPreferences(ERROR_PREFS, MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			if (e != null) {
				e.putString(KEY_STATUS, status.name());
				e.commit();
			}
		}
	}

	/**
	 * Sends PLAYLIST_ERROR with the current status field, so callers set the status before
	 * calling; the filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errored = new Intent();
		errored.setAction(PLAYLIST_ERROR);
		errored.addCategory(Intent.CATEGORY_DEFAULT);
		errored.putExtra(STATUS, status.name());
		if (filename != null) errored.putExtra(FILENAME, filename);
		if (playlistId != null) errored.putExtra(PLAYLIST_ID, playlistId);
		sendBroadcast(errored);
	}

	/**
	 * EXPANDING counts as expanding here, as loading in isLoading and as saving in isSaving.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == ErrorCode.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		ErrorCode status = readStatus(context);
		return (status == ErrorCode.LOADING) || (status == ErrorCode.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		ErrorCode status = readStatus(context);
		return (status == ErrorCode.SAVING) || (status == ErrorCode.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when no status has been stored; a stored name must match an ErrorCode
	 * constant, because valueOf throws IllegalArgumentException for any other string.
	 */
	private static ErrorCode readStatus(ContextWrapper context)
	{
		ErrorCode status = ErrorCode.UNKNOWN;

		SharedPreferences p = context.getSharedPreferences(ERROR_PREFS, MODE_PRIVATE);
		if ((p != null) && p.contains(KEY_STATUS))
			status = ErrorCode.valueOf(p.getString(KEY_STATUS, ErrorCode.UNKNOWN.name()));

		return status;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A pending or running load is marked cancelled, but not while the status is SAVING, so a
		// write already started is left alone.
		if ((status != ErrorCode.SAVING) && (playlistCache != null))
			if (playlistCache.isPending() || playlistCache.isRunning())
				playlistCache.state = TaskState.CANCELLED;

		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (LOAD.equals(action))
			{
				// Stored before the filename check, so readers see LOADING while the file is read.
				setStatus(ErrorCode.LOADING);
				String filename = intent.getStringExtra(FILENAME);
				long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);	// one day

				// if something supplied
				if ((filename != null) && (!"".equals(filename)))
				{
					Playlist playlist = loadPlaylist(filename, maxAge);

					// unless user has cancelled
					if (!cancelled && ((playlistCache == null) || !playlistCache.isCancelled()) &&
					                ((playlistExpander == null) || !playlistExpander.isCancelled()))
					{
						// if loaded something, broadcast MSG to whoever brought us up
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent loaded = new Intent();
								loaded.setAction(PLAYLIST_LOADED);
								loaded.addCategory(Intent.CATEGORY_DEFAULT);
								// The loaded playlist becomes the shared current playlist before
								// the broadcast goes out, so receivers can fetch it with
								// getCurrentPlaylist.
								currentPlaylist = playlist;
								loaded.putExtra(FILENAME, filename);
								sendBroadcast(loaded);
							}
						}
						else
						{
							Intent notLoaded = new Intent();
							notLoaded.setAction(PLAYLIST_NOT_LOADED);
							notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason nothing was returned, such as STALE, NOT_FOUND or
							// ERROR_LOADING as set in loadPlaylist.
							notLoaded.putExtra(STATUS, status.name());
							notLoaded.putExtra(FILENAME, filename);
							sendBroadcast(notLoaded);
						}
					}
					else // notify cancelled loading
					{
						// Reached when the flag, the cache or the expander shows a cancel; any
						// playlist that was read is dropped.
						setStatus(ErrorCode.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// A null or empty filename is reported as a load error without reading
					// anything.
					setStatus(ErrorCode.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (EXPAND.equals(action))
			{
				setStatus(ErrorCode.EXPANDING);

				// Read once into a local, so a concurrent setCurrentPlaylist cannot change the
				// playlist partway through the expansion.
				Playlist currentP = currentPlaylist;

				if (currentP != null)
				{
					Playlist playlist = null;
					// Kept so the cancel and error broadcasts below can name the playlist.
					String playlistId = currentP.getId();

					// Resource ids of four string arrays that are passed together to addTracks;
					// the default 0 names no resource, so callers supply all four.
					int files = intent.getIntExtra(FILES_RES_ID, 0);
					int titles = intent.getIntExtra(TITLES_RES_ID, 0);
					int descriptions = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					int types = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(FILENAME);
					// Saving needs the SAVE_AFTER_EXPANDING flag and a filename that is not empty;
					// a null filename passes this test but then fails in savePlaylist with
					// ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) &&
					                intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));

					// unless user has cancelled
					if (cancelled)
					{
						setStatus(ErrorCode.CANCELLED_EXPANDING);
						broadcastError(null, currentP.getId());
					}
					else if (currentP != null)
					{
						Resources r = getResources();

						if (r != null)
						{
							// The expander takes the id and title, then the builder chain copies
							// the description, image URL, author and link before adding the tracks
							// and building.
							playlistExpander = new PlaylistExpander(currentP.getId(), currentP.getTitle());

							if (playlistExpander != null)
							{
								String[] fileArray = r.getStringArray(files);
								String[] titlesArray = r.getStringArray(titles);
								String[] descriptionsArray = r.getStringArray(descriptions);
								String[] typesArray = r.getStringArray(types);
								playlist = playlistExpander.setDescription(currentP.getDescription()).setImageUrl(
								                currentP.getImageUrl()).setAuthor(currentP.getAuthor()).setLink(currentP.getLink()).addTracks(
								                fileArray, titlesArray, descriptionsArray, typesArray).build();
							}
						}
					}

					// if user has cancelled
					if ((playlistExpander != null) && playlistExpander.isCancelled())
					{
						// A CANCEL that arrives during the build marks the expander cancelled;
						// that is reported here instead of a success.
						setStatus(ErrorCode.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) // success!
					{
						setStatus(ErrorCode.EXPANDED);

						// broadcast MSG to whoever brought us up
						if (playlist != null)
						{
							Intent expanded = new Intent();
							expanded.setAction(PLAYLIST_EXPANDED);
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared current playlist before
							// receivers are told.
							currentPlaylist = playlist;
							expanded.putExtra(PLAYLIST_ID, playlist.getId());
							sendBroadcast(expanded);
						}

						// The save runs after the EXPANDED broadcast and moves the status on to
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
					else if (!cancelled) // a cancel was reported above
					{
						// Reached when no playlist was built and no cancel was flagged; a flagged
						// cancel was already reported at the top of this branch.
						setStatus(ErrorCode.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else // no current playlist to expand
				{
					// Nothing to expand, so the error carries neither a filename nor an id.
					setStatus(ErrorCode.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (SAVE.equals(action))
			{
				setStatus(ErrorCode.SAVING);
				// Saves whatever playlist is current; if there is none, the result is ERROR_SAVING
				// and an error broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME));
			}
			else if (CANCEL.equals(action))
			{
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (CANCEL.equals(action))
			{
				// onStartCommand runs on the main thread as soon as the intent arrives, so the
				// flag reaches work that is already running on the worker thread.
				cancelled = true;

				// cancel any running load/save and expansion
				if (playlistCache != null)
					playlistCache.state = TaskState.CANCELLED;

				if (playlistExpander != null)
					playlistExpander.cancel();

				// stopSelf leads to onDestroy, which repeats the cancel for any cache or expander
				// that is still pending or running.
				stopSelf();
			}
		}

		// The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
