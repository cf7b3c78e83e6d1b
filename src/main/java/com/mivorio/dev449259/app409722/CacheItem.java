package com.mivorio.dev449259.app409722;

import java.io.Serializable;

/**
 * One cache entry: download status, saved play position, file path and whether the file is cached.
 */
public class CacheItem implements Serializable {
	private static final long serialVersionUID = 1L;

	DownloadStatus status = DownloadStatus.NONE;
	// saved play position in milliseconds, -1 while there is none
	int progress = -1;
	String path = "";
	boolean cached;

	public static CacheItem empty() {
		return new CacheItem();
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}

	public String getPath() {
		return path;
	}

	public boolean isCached() {
		return cached;
	}
}
