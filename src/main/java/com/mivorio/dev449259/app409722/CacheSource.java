package com.mivorio.dev449259.app409722;

/**
 * The audio cache: per URI the download status, the saved play position, the cached file and its
 * flag. AudioCacheMap holds it; AudioCacheService forwards to its map.
 */
public interface CacheSource {
	CacheItem getItem(String fromUri);
	String getCachePath();
	void setListener(CacheListener cl);
	void setProgress(String fromUri, int progress);
	void setStatus(String fromUri, int progress, DownloadStatus status);
	void setStatus(String fromUri, DownloadStatus status);
	void setPath(String fromUri, String toPath);
	void setCached(String fromUri, boolean cached);
	DownloadStatus getStatus(String fromUri);
	String getFilePath(String fromUri);
	String getFileName(String fromUri);
	String createFilePath(String fromUri);
	boolean isCached(String fromUri);
	int getProgress(String fromUri);
	boolean hasItem(String fromUri);
}
