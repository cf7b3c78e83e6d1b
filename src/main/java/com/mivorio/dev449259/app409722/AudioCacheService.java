/*
 * Runs a service that keeps a map from remote audio URIs to local files, starts downloads and
 * deletions, has other services save or load that map, and relays their results as broadcasts.
 * Commands arrive as intents in onStartCommand or as direct calls through the binder. Results come
 * back through three receivers registered in onCreate, and these update cache and the saving and
 * loading fields. switchCacheFile chains a save and a load: it saves currentFileName and parks the
 * new name in pendingLoadName, and the saver receiver starts that load once the save reports back.
 */
package com.mivorio.dev449259.app409722;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service
	implements CacheSource
{
	/**
	 * Replaced wholesale when a load completes and set to null in onDestroy; each delegate below
	 * checks for null and then returns a neutral value instead: an empty item, an empty string,
	 * false, -1 or NONE.
	 */
	CacheSource cache = new AudioCacheMap();
	private final Handler handler = new Handler();
	CacheListener listener;


	/**
	 * Name of the file whose save or load is in flight, or empty when none is. The receivers
	 * accept only results carrying this exact name, and startSaving and startLoading refuse a name
	 * that is already in flight.
	 */
	String savingFileName;
	String loadingFileName;

	// name of the cache file currently in use
	String currentFileName = "";
	// cache file to load once the current one has been saved
	String pendingLoadName = "";
	/**
	 * Set by startSaving and startLoading, and cleared by the receivers or by onDestroy.
	 */
	boolean saving;
	boolean loading;

	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	@Override
	public IBinder onBind (Intent intent) {
		// Each bind gets a new ServiceBinder that wraps this service.
		return new ServiceBinder(this);
	}

	@Override
	public final CacheItem getItem(String fromUri) {
		if (cache != null) return cache.getItem(fromUri);
		return CacheItem.empty();
	}

	@Override
	public final String getCachePath() {
		if (cache != null) return cache.getCachePath();
		return "";
	}

	@Override
	public final void setListener(CacheListener cl) {
		listener = cl;
	}

	@Override
	public final void setProgress(String fromUri, int progress) {
		if (cache != null) cache.setProgress(fromUri, progress);
	}

	@Override
	public final void setStatus(String fromUri, int progress,
		DownloadStatus status)
	{
		if (cache != null) cache.setStatus(fromUri, progress, status);
	}

	@Override
	public final void setStatus(String fromUri, DownloadStatus status) {
		if (cache != null) cache.setStatus(fromUri, status);
	}

	@Override
	public final void setPath(String fromUri, String toPath) {
		if (cache != null) cache.setPath(fromUri, toPath);
	}

	@Override
	public final void setCached(String fromUri, boolean cached) {
		if (cache != null) cache.setCached(fromUri, cached);
	}

	@Override
	public final DownloadStatus getStatus(String fromUri) {
		if (cache != null) return cache.getStatus(fromUri);
		return DownloadStatus.NONE;
	}

	@Override
	public final String getFilePath(String fromUri) {
		if (cache != null) return cache.getFilePath(fromUri);
		return "";
	}

	@Override
	public final String getFileName(String fromUri) {
		if (cache != null) return cache.getFileName(fromUri);
		return "";
	}

	@Override
	public final String createFilePath(String fromUri) {
		if (cache != null) return cache.createFilePath(fromUri);
		return "";
	}

	@Override
	public final boolean isCached(String fromUri) {
		if (cache != null) return cache.isCached(fromUri);
		return false;
	}

	@Override
	public final int getProgress(String fromUri) {
		if (cache != null) return cache.getProgress(fromUri);
		return -1;
	}

	@Override
	public final boolean hasItem(String fromUri) {
		if (cache != null) return cache.hasItem(fromUri);
		return false;
	}

	@Override
	public void onCreate () {

		// The EMPTY instance is compared by identity and, like null, replaced with a new map.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		// The listener is attached to whichever map is current; the loader receiver does the same
		// when it swaps in a loaded map.
		cache.setListener(new ServiceCacheListener(this));

		// Each receiver is registered only while its field is null, and onDestroy nulls the
		// fields, so no receiver is registered twice.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev449259.app409722.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction ("com.mivorio.dev449259.app409722.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction ("com.mivorio.dev449259.app409722.FileDownloader.broadcast.CANCELLED");
			filter.addAction ("com.mivorio.dev449259.app409722.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			registerAppReceiver(downloaderReceiver, filter);
		}

		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev449259.app409722.AudioCacheSaver.broadcast.SAVED");
			filter.addAction ("com.mivorio.dev449259.app409722.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction ("com.mivorio.dev449259.app409722.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			registerAppReceiver(saverReceiver, filter);
			// The saving state is reset together with registration, so no stale name blocks the
			// first startSaving.
			saving = false;
			savingFileName = "";
		}

		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev449259.app409722.AudioCacheLoader.broadcast.LOADED");
			filter.addAction ("com.mivorio.dev449259.app409722.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction ("com.mivorio.dev449259.app409722.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			registerAppReceiver(loaderReceiver, filter);
			loading = false;
			loadingFileName = "";
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The flagged overload exists from API 33 (TIRAMISU). RECEIVER_NOT_EXPORTED stops other
		// apps' broadcasts from reaching these receivers, and older versions use the plain
		// overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy () {
		// Receivers are removed first, so this service no longer receives the result of the final
		// save below.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			// Emptying savingFileName keeps startSaving's duplicate check from skipping the final
			// save when a save of the same file was still in flight.
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}

		// This must run before cache is nulled, because startSaving returns early on a null cache.
		// An empty currentFileName, when nothing was ever loaded, skips the save.
		startSaving(currentFileName);

		if (cache != null) cache.setListener(null);
		cache = null;
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// Unknown actions fall through and do nothing; START and SET_ITEM do nothing beyond
		// starting the service.
		String action = intent.getAction();
		if (action.equals("com.mivorio.dev449259.app409722.AudioCache.action.START")) {
			// no action needed
		} else if (action.equals("com.mivorio.dev449259.app409722.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FILENAME");
			// A missing or empty FILENAME falls back to the default cache file name.
			if (fileName == null || fileName.length() == 0) fileName = "com.mivorio.dev449259.app409722_cache.dat";
			startSaving(fileName);
		} else if (action.equals("com.mivorio.dev449259.app409722.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) fileName = "com.mivorio.dev449259.app409722_cache.dat";
			// LOAD_CACHE calls startLoading directly and does not save the current map first,
			// unlike switchCacheFile.
			startLoading(fileName);
		} else if (action.equals("com.mivorio.dev449259.app409722.AudioCache.action.SET_ITEM")) {
			// no action needed
		} else if (action.equals("com.mivorio.dev449259.app409722.AudioCache.action.DOWNLOAD")) {
			download(intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI"),
				intent.getBooleanExtra("com.mivorio.dev449259.app409722.extra.OVERWRITE", false),
				intent.getBooleanExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", false));
		} else if (action.equals("com.mivorio.dev449259.app409722.AudioCache.action.DELETE")) {
			deleteItem(intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI"));
		}

		// START_NOT_STICKY: if the process is killed, the system does not recreate the service to
		// deliver these commands again.
		return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again later.
		return true;
	}

	/**
	 * Returns true when the file is already on disk or a download was handed to FileDownloader. It
	 * returns false for a null cache, an empty URI or no connectivity. Example: with overwrite
	 * false, a cached URI whose file still exists gets status READY and an ALREADY_IN_CACHE
	 * broadcast without using the network; if the file is gone, the code falls through and
	 * downloads it again.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
		if (cache == null || fromUri == null || fromUri.length() <= 0) return false;

		if (!overwrite && cache.isCached(fromUri)) {
			String toPath = cache.getFilePath(fromUri);
			if (new File(toPath).exists()) {
				cache.setStatus(fromUri, DownloadStatus.READY);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev449259.app409722.extra.TO_PATH", toPath);
				intent.putExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}

		// The entry is marked QUEUED before the downloader starts, and cancelDownload ignores
		// entries still in that state.
		if (ConnectivityHelper.isAvailable()) {
			cache.setStatus(fromUri, DownloadStatus.QUEUED);
			File cacheDir = new File(cache.getCachePath());
			// mkdirs creates the cache directory when needed; its result is not checked.
			cacheDir.mkdirs();
			// The new path is stored on the entry and then read back through getFilePath for the
			// intent, so the downloader writes to the path the cache holds.
			String toPath = cache.createFilePath(fromUri);
			cache.setPath(fromUri, toPath);
			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
			intent.putExtra("com.mivorio.dev449259.app409722.extra.TO_PATH", cache.getFilePath(fromUri));
			intent.putExtra("com.mivorio.dev449259.app409722.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", autoplay);
			// The downloader always gets OVERWRITE false; the caller's overwrite flag only
			// controls the already-cached shortcut above.
			intent.putExtra("com.mivorio.dev449259.app409722.extra.OVERWRITE", false);

			ArrayList<String> list = new ArrayList<String>();
			list.add("text/html");

			intent.putStringArrayListExtra("com.mivorio.dev449259.app409722.extra.UNACCEPTABLE_MIME_TYPES", list);
			startService(intent);
			return true;
		}
		return false;
	}

	/**
	 * Hands the whole map to AudioCacheSaver and records the file as in flight. Nothing happens
	 * for an empty name, a null cache, or a name already being saved, so a repeat request before
	 * the result arrives starts nothing. The cast relies on cache holding an AudioCacheMap, which
	 * onCreate and the loader receiver assign.
	 */
	final void startSaving(String filename) {
		if (filename == null || filename.length() <= 0 || cache == null ||
			filename.equals(savingFileName))
				return;

		Intent intent = new Intent(this, AudioCacheSaver.class);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FILENAME", filename);
		saving = true;
		savingFileName = filename;
		startService(intent);
	}

	/**
	 * The map built by AudioCacheLoader reaches the service only through the LOADED broadcast. The
	 * guards match startSaving's but check loadingFileName.
	 */
	final void startLoading(String filename) {
		if (filename == null || filename.length() <= 0 || cache == null ||
				filename.equals(loadingFileName))
					return;

		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FILENAME", filename);
		loading = true;
		loadingFileName = filename;
		startService(intent);

		// If this is the load switchCacheFile queued, it is cleared so the saver receiver will not
		// start it a second time.
		if (filename.equals(pendingLoadName)) pendingLoadName = "";
	}

	// Switches to another cache file, saving the current one first if there is one.
	public final void switchCacheFile(String filename) {
		// Example: with current a.dat, switching to b.dat parks b.dat and saves a.dat. When
		// a.dat's save reports back, the receiver calls startLoading(b.dat), and LOADED then makes
		// b.dat current. Switching to the current name only drops any queued load.
		if (filename == null || filename.length() <= 0) return;

		if (currentFileName == null || currentFileName.length() == 0) {
			startLoading(filename);
		} else if (!filename.equals(currentFileName)) {
			pendingLoadName = filename;
			// If a save of currentFileName is already in flight, startSaving returns early and the
			// parked load follows that save's result.
			startSaving(currentFileName);
		} else {
			pendingLoadName = "";
		}
	}

	/**
	 * Only a DOWNLOADING entry is cancelled, by sending CANCEL to FileDownloader; QUEUED and every
	 * other status return with no action. The resulting CANCELLED broadcast then records the
	 * status through the downloader receiver.
	 */
	public final void cancelDownload(String fromUri) {
		if (cache == null || fromUri == null || fromUri.length() <= 0) return;
		DownloadStatus status = cache.getStatus(fromUri);
		if (status == DownloadStatus.QUEUED) return;
		if (status == DownloadStatus.DOWNLOADING) {
			Intent intent = new Intent("com.mivorio.dev449259.app409722.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
			intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
			startService(intent);
		}
	}

	/**
	 * Returns true whenever connectivity is available and the entry is cached, even when its path
	 * is empty and nothing happens; otherwise it returns false. An existing file is handed to
	 * DeleteFileTask, and DeleteCallback gets the URI and path for the outcome. A cached entry
	 * whose file is already gone is just marked uncached and READY.
	 */
	public final boolean deleteItem(String fromUri) {
		if (cache == null || fromUri == null || fromUri.length() <= 0) return false;
		if (ConnectivityHelper.isAvailable() && cache.isCached(fromUri)) {
			String filePath = cache.getFilePath(fromUri);
			if (filePath != null && filePath.length() > 0) {
				if (new File(filePath).exists()) {
						DeleteFileTask task = new DeleteFileTask(
							new DeleteCallback(this, fromUri, filePath));
						task.execute(filePath);
				} else {
					cache.setCached(fromUri, false);
					cache.setStatus(fromUri, DownloadStatus.READY);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * The helpers below send intents with category DEFAULT on AudioCache.broadcast actions, none
	 * of which the three receivers register for, so the service never receives its own broadcasts.
	 */
	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.TO_PATH", toPath);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	final void broadcastError() {
		// This differs from broadcastFileError only in sending an empty FILE extra.
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FILE", "");
		sendBroadcast(intent);
	}

	/**
	 * The downloader receiver passes an error message here, so FILE may carry message text rather
	 * than a file name.
	 */
	final void broadcastFileError(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FILE", filename);
		sendBroadcast(intent);
	}

	/**
	 * Sends ERROR_MESSAGE alongside FILE under the same ERROR action.
	 */
	final void broadcastErrorMessage(String filename, String msg) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.ERROR_MESSAGE", msg);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FILE", filename);
		sendBroadcast(intent);
	}

	/**
	 * Both the loader and saver receivers call this, so the intent alone does not show which
	 * operation was cancelled.
	 */
	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastStatus(String fromUri, DownloadStatus status) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status goes out as the enum constant's name(), which DownloadStatus.valueOf turns
		// back into the constant; the URI goes in FILE.
		intent.putExtra("com.mivorio.dev449259.app409722.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev449259.app409722.extra.FILE", fromUri);
		sendBroadcast(intent);
	}
}
