package com.mivorio.dev449259.app409722;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the map saved in the app file FILENAME and answers with a LOADED broadcast carrying it as
 * AUDIO_CACHE, or ERROR. A file not saved yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FILENAME");
		Intent reply = new Intent("com.mivorio.dev449259.app409722.AudioCacheLoader.broadcast.LOADED");
		try {
			AudioCacheMap map;
			try {
				ObjectInputStream in = new ObjectInputStream(openFileInput(fileName));
				try {
					map = new AudioCacheMap((HashMap<String, CacheItem>) in.readObject());
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				map = new AudioCacheMap();
			}
			reply.putExtra("com.mivorio.dev449259.app409722.extra.AUDIO_CACHE", map);
		} catch (Exception e) {
			e.printStackTrace();
			reply.setAction("com.mivorio.dev449259.app409722.AudioCacheLoader.broadcast.ERROR");
		}
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.mivorio.dev449259.app409722.extra.FILENAME", fileName);
		sendBroadcast(reply);
	}
}
