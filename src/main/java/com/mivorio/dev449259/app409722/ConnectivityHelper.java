package com.mivorio.dev449259.app409722;

import android.os.Environment;

/**
 * Whether the external storage that holds the download cache can be used.
 */
final class ConnectivityHelper {
	/**
	 * Downloads and deletes need the storage mounted for writing.
	 */
	static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static boolean isDownloadAllowed() {
		return isAvailable();
	}

	/**
	 * Cached files can be read while the storage is mounted, even read-only.
	 */
	static boolean isStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
}
