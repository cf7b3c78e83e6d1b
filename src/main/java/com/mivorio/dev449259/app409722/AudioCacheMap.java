/*
 * Keeps, for each remote URI, the download status, progress, cached flag and file path that
 * AudioService and the cache code read and write. Writers create an entry on first use through
 * item. Readers fall back to CacheItem.empty() without adding one, so hasItem only reports URIs
 * that something has written. Only a real status change is reported, to the single registered
 * CacheListener; progress, path and cached changes are not.
 */
package com.mivorio.dev449259.app409722;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The cache map from URI to CacheItem. It travels to AudioCacheSaver and back from AudioCacheLoader
 * as a Parcelable; the items are written as one serialized HashMap.
 */
public class AudioCacheMap implements CacheSource, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	final HashMap<String, CacheItem> items;
	/**
	 * Not part of the parcel: writeToParcel writes only the items, so a map rebuilt by CREATOR or
	 * by AudioCacheLoader starts with no listener.
	 */
	private transient CacheListener listener;

	public AudioCacheMap() {
		this(new HashMap<String, CacheItem>());
	}

	AudioCacheMap(HashMap<String, CacheItem> items) {
		this.items = items;
	}

	/**
	 * Get-or-create under the map's lock, so concurrent writers of a new URI end up sharing one
	 * CacheItem.
	 */
	private synchronized CacheItem item(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCachePath() {
		return new File(Environment.getExternalStorageDirectory(),
			"Android/data/com.mivorio.dev449259.app409722/cache").getPath();
	}

	@Override
	public void setListener(CacheListener cl) {
		listener = cl;
	}

	@Override
	public void setProgress(String fromUri, int progress) {
		item(fromUri).progress = progress;
	}

	@Override
	public void setStatus(String fromUri, int progress, DownloadStatus status) {
		setProgress(fromUri, progress);
		setStatus(fromUri, status);
	}

	@Override
	public void setStatus(String fromUri, DownloadStatus status) {
		CacheItem item = item(fromUri);
		// Setting the same status again returns before the listener is called, so it hears only
		// real changes.
		if (item.status == status) return;
		item.status = status;
		// Read once into a local, so a concurrent setListener cannot swap it between the null
		// check and the call.
		CacheListener cl = listener;
		if (cl != null) cl.onStatusChanged(fromUri, status);
	}

	@Override
	public void setPath(String fromUri, String toPath) {
		item(fromUri).path = toPath;
	}

	@Override
	public void setCached(String fromUri, boolean cached) {
		item(fromUri).cached = cached;
	}

	@Override
	public DownloadStatus getStatus(String fromUri) {
		return getItem(fromUri).status;
	}

	@Override
	public String getFilePath(String fromUri) {
		return getItem(fromUri).path;
	}

	@Override
	public String getFileName(String fromUri) {
		// The name is guessed from the URI alone, so two URIs that guess the same name get the
		// same path from createFilePath.
		return URLUtil.guessFileName(fromUri, null, null);
	}

	@Override
	public String createFilePath(String fromUri) {
		return new File(getCachePath(), getFileName(fromUri)).getPath();
	}

	@Override
	public boolean isCached(String fromUri) {
		return getItem(fromUri).cached;
	}

	@Override
	public int getProgress(String fromUri) {
		return getItem(fromUri).progress;
	}

	@Override
	public synchronized boolean hasItem(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		// Writes a copy taken under the lock, so the parcel holds a consistent snapshot while
		// other threads keep writing.
		dest.writeSerializable(new HashMap<String, CacheItem>(items));
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@SuppressWarnings("unchecked")
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			return new AudioCacheMap((HashMap<String, CacheItem>) source.readSerializable());
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
