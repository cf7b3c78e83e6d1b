/*
 * Runs on IntentService's worker thread. It writes the items as one serialized HashMap, the form
 * AudioCacheLoader reads back. Every reply carries FILENAME, so a receiver can tell which file the
 * answer concerns.
 */
package com.mivorio.dev449259.app409722;

import android.app.IntentService;
import android.content.Intent;

import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Writes the AUDIO_CACHE map to the app file FILENAME and answers with a SAVED or ERROR broadcast.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev449259.app409722.extra.AUDIO_CACHE");
		String action = "com.mivorio.dev449259.app409722.AudioCacheSaver.broadcast.SAVED";
		try {
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE));
			try {
				// Copies the items under the map's own monitor, the one its synchronized methods
				// use, so no writer changes the map mid-copy.
				synchronized (map) {
					out.writeObject(new HashMap<String, CacheItem>(map.items));
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including opening the file, turns the reply into ERROR; the broadcast
			// is still sent.
			action = "com.mivorio.dev449259.app409722.AudioCacheSaver.broadcast.ERROR";
		}
		Intent reply = new Intent(action);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.mivorio.dev449259.app409722.extra.FILENAME", fileName);
		sendBroadcast(reply);
	}
}
