/*
 * Turns the downloader's broadcasts into status updates on the matching cache entry and, where
 * needed, resends them under the service's own actions. Each branch acts only when the URI is
 * non-empty and already present in service.cache, so downloads the cache does not know about are
 * ignored. DOWNLOADING and DOWNLOADED are resent with the target path. CANCELLED only records the
 * status. ERROR records the status and sends either the downloader's message or a plain error.
 */
package com.mivorio.dev449259.app409722;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive (Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.mivorio.dev449259.app409722.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra (
				"com.mivorio.dev449259.app409722.extra.FROM_URI");
			// URIs with no entry in the current cache are dropped, for example after a load has
			// replaced the map with one that lacks them.
			if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
				String toPath = intent.getStringExtra (
					"com.mivorio.dev449259.app409722.extra.TO_PATH");
				service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADING);
				service.broadcastDownloading(fromUri, toPath);
			}
		}

		// This starts a new if chain instead of continuing the one above, but the actions are
		// distinct strings, so at most one branch runs per intent.
		if ("com.mivorio.dev449259.app409722.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra (
				"com.mivorio.dev449259.app409722.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
				String toPath = intent.getStringExtra (
					"com.mivorio.dev449259.app409722.extra.TO_PATH");
				// Marking the entry cached is what later lets download skip a fresh fetch while
				// the file still exists on disk.
				service.cache.setCached(fromUri, true);
				service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADED);
				// AUTOPLAY defaults to false when the downloader leaves it out; download passed
				// the caller's flag when it started the downloader.
				boolean autoplay = intent.getBooleanExtra (
					"com.mivorio.dev449259.app409722.extra.AUTOPLAY", false);
				service.broadcastDownloaded(fromUri, toPath, autoplay);
			}
		} else if ("com.mivorio.dev449259.app409722.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra (
				"com.mivorio.dev449259.app409722.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
				service.cache.setStatus(fromUri, DownloadStatus.CANCELLED);
			}
		} else if ("com.mivorio.dev449259.app409722.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra (
				"com.mivorio.dev449259.app409722.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
				service.cache.setStatus(fromUri, DownloadStatus.ERROR);
				String errorMessage = intent.getStringExtra (
					"com.mivorio.dev449259.app409722.extra.ERROR_MESSAGE");
				// An empty or missing message falls back to the plain ERROR broadcast; otherwise
				// the message text travels in the FILE extra, because broadcastFileError puts its
				// argument there.
				if (errorMessage != null && errorMessage.length()>0) {
					service.broadcastFileError(errorMessage);
				} else {
					service.broadcastError();
				}
			}
		}
	}
}
