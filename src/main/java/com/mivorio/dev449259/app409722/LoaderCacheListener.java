package com.mivorio.dev449259.app409722;

/**
 * Broadcasts the status changes of a map that AudioCacheLoader brought back.
 */
final class LoaderCacheListener implements CacheListener {
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromUri, DownloadStatus status) {
		receiver.service.broadcastStatus(fromUri, status);
	}
}
