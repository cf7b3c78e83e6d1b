package com.mivorio.dev449259.app409722;

/**
 * Told by the cache map when an item's status changes.
 */
public interface CacheListener {
	void onStatusChanged(String fromUri, DownloadStatus status);
}
