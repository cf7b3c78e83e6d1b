/*
 * Handles the saver's result broadcasts for the owning service. A result counts only if its file
 * name matches service.savingFileName. It then sends the matching SAVED, CANCELLED or ERROR
 * notice, clears the saving state, and starts the load that switchCacheFile parked in
 * pendingLoadName. Because all three outcomes do this, a failed or cancelled save still moves on
 * to the requested file.
 */
package com.mivorio.dev449259.app409722;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive (Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.mivorio.dev449259.app409722.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String fileName = intent.getStringExtra (
				"com.mivorio.dev449259.app409722.extra.FILENAME");
			// Missing or non-matching names are ignored, so only the save this state belongs to
			// can reset it.
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastSaved(fileName);
				service.saving = false;
				// savingFileName is emptied before the load starts, so startSaving's duplicate
				// check will not skip a later save of the same file.
				service.savingFileName = "";
				if (service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
					service.startLoading(service.pendingLoadName);
					// Clearing here also covers a startLoading that returned early, for example
					// because that name was already loading, so the queued name is not retried
					// later.
					service.pendingLoadName = "";
				}
			}
		} else if ("com.mivorio.dev449259.app409722.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra (
				"com.mivorio.dev449259.app409722.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
					// This is the same hand-off as after a successful save: the queued load goes
					// ahead even though this save did not finish.
					service.startLoading(service.pendingLoadName);
					service.pendingLoadName = "";
				}
			}
		} else if ("com.mivorio.dev449259.app409722.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra (
				"com.mivorio.dev449259.app409722.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
					// The queued load starts even after a failed save, so the current map may stay
					// unsaved while the next file loads.
					service.startLoading(service.pendingLoadName);
					service.pendingLoadName = "";
				}
			}
		}
	}
}
