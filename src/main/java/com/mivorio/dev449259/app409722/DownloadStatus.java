package com.mivorio.dev449259.app409722;

import android.content.Context;

/**
 * Download or play state of one cached item. The name travels in the STATUS extra of the
 * AudioCache broadcasts, and getLabel gives the status line text.
 */
public enum DownloadStatus {
	NONE(R.string.status_none),
	QUEUED(R.string.status_queued),
	DOWNLOADING(R.string.status_downloading),
	DOWNLOADED(R.string.status_downloaded),
	CANCELLED(R.string.status_cancelled),
	ERROR(R.string.status_error),
	READY(R.string.status_ready),
	STREAMING(R.string.status_streaming),
	PLAYING(R.string.status_playing),
	PAUSED(R.string.status_paused),
	STOPPED(R.string.status_stopped);

	private final int label;

	DownloadStatus(int label) {
		this.label = label;
	}

	public String getLabel(Context context) {
		return context.getString(label);
	}
}
