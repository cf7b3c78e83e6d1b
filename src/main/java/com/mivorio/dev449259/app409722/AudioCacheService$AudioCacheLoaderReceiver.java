/*
 * Listens for the loader's result broadcasts and applies each one to the owning AudioCacheService.
 * A LOADED result replaces the service's cache with the map carried in the intent and attaches a
 * listener to it, while CANCELLED and ERROR only send a notice. Every branch ignores results whose
 * file name differs from service.loadingFileName. Each accepted result clears the loading flag and
 * name, so startLoading will accept that name again.
 */
package com.mivorio.dev449259.app409722;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	/**
	 * Owning service whose package-private fields this receiver reads and writes directly.
	 */
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive (Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.mivorio.dev449259.app409722.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra (
				"com.mivorio.dev449259.app409722.extra.FILENAME");

			if (fileName != null && fileName.equals(service.loadingFileName)) {
				// The loaded file becomes current, so the next switchCacheFile saves it before
				// switching.
				service.currentFileName = fileName;
				// The service's cache reference is swapped for the map taken from the intent
				// rather than updated in place, which is why a new listener is attached to it two
				// lines below.
				service.cache = (AudioCacheMap)
					intent.getParcelableExtra ("com.mivorio.dev449259.app409722.extra.AUDIO_CACHE");
				// A switchCacheFile request for this same file is now satisfied, so it is cleared
				// and the saver receiver will not start this load a second time.
				if (fileName.equals(service.pendingLoadName)) service.pendingLoadName = "";
				service.cache.setListener(new ServiceCacheListener(service));
				service.broadcastLoaded(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev449259.app409722.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra (
				"com.mivorio.dev449259.app409722.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev449259.app409722.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra (
				"com.mivorio.dev449259.app409722.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				// On cancel or error, the current cache and currentFileName stay unchanged.
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
