package com.mivorio.dev449259.app409722;

/**
 * After DeleteFileTask: resets the item and broadcasts DELETED, or an error naming the file.
 */
final class DeleteCallback {
	final AudioCacheService service;
	final String fromUri;
	final String filePath;

	DeleteCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setCached(fromUri, false);
			service.setStatus(fromUri, DownloadStatus.READY);
			service.broadcastDeleted(fromUri, filePath);
		} else {
			service.broadcastFileError(filePath);
		}
	}
}
