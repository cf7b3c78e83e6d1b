package com.mivorio.dev449259.app409722;

/**
 * Broadcasts the status changes of the service's cache map.
 */
final class ServiceCacheListener implements CacheListener {
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, DownloadStatus status) {
		service.broadcastStatus(fromUri, status);
	}
}
