/*
 * Holds one playlist and moves it between memory and a private app file. write() turns the
 * playlist and its tracks into one JSON object. read() parses such a file into a new Playlist,
 * which gets a fresh cursor and default modes because modes are not saved. state is RUNNING during
 * a call, then FINISHED, or FAILED when the JSON is malformed. After either call, timestamp
 * mirrors the saved playlist's timestamp, so a caller can judge its age without the playlist.
 */
package com.mivorio.dev449259.app409722;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a playlist as JSON with its timestamp (when its tracks were built) in an app file, and reads
 * it back. A missing file is a FileNotFoundException. state may be set to CANCELLED from another
 * thread; a cancelled read yields nothing.
 */
public class PlaylistCache {
	volatile TaskState state = TaskState.PENDING;
	long timestamp;
	private Playlist playlist;

	PlaylistCache() {
	}

	PlaylistCache(Playlist playlist) {
		this.playlist = playlist;
	}

	boolean isPending() { return state == TaskState.PENDING; }
	boolean isRunning() { return state == TaskState.RUNNING; }
	boolean isCancelled() { return state == TaskState.CANCELLED; }
	boolean isFailed() { return state == TaskState.FAILED; }

	void read(Context context, String filename) throws IOException {
		if (isCancelled()) return;
		state = TaskState.RUNNING;
		String text;
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Cancellation is checked after each 8 KB chunk, so a cancel stops the copy early and
			// the text is then dropped below.
			for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) bytes.write(buffer, 0, n);
			text = bytes.toString("UTF-8");
		} finally {
			in.close();
		}
		// A cancel during reading returns here and keeps whatever playlist this object held
		// before.
		if (isCancelled()) return;
		try {
			JSONObject json = new JSONObject(text);
			JSONArray array = json.getJSONArray("items");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// An unknown type name makes valueOf throw IllegalArgumentException, which is
				// caught below as a bad file; a missing duration reads as 0 and a missing text
				// field as null.
				items.add(new AudioItem(o.getString("uri"), TrackType.valueOf(o.getString("type")), o.optString("title", null),
				                o.optString("description", null), o.optString("date", null), o.optString("album", null),
				                o.optString("artist", null), o.optInt("duration")));
			}
			Playlist p = new Playlist(json.optString("id", null), json.optString("title", null), items);
			p.description = json.optString("description", null);
			p.imageUrl = json.optString("imageUrl", null);
			p.author = json.optString("author", null);
			p.link = json.optString("link", null);
			p.ownerClassName = json.optString("ownerClassName", null);
			// A missing timestamp throws JSONException, so a file needs the key write() puts in;
			// the value goes into both the playlist and this cache.
			p.timestamp = timestamp = json.getLong("timestamp");
			playlist = p;
		} catch (JSONException | IllegalArgumentException e) {
			state = TaskState.FAILED;
			throw new IOException("not a saved playlist: " + filename, e);
		}
		// A cancel that arrived during parsing leaves state CANCELLED even though playlist was
		// already replaced.
		if (!isCancelled()) state = TaskState.FINISHED;
	}

	Playlist toPlaylist(Context context) {
		return playlist;
	}

	void write(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.items) {
				// JSONObject.put with a null value removes the key, so null fields are left out of
				// the file and come back as null through optString's fallback.
				items.put(new JSONObject().put("uri", item.getUri()).put("type", item.getType().name()).put("title", item.getTitle())
				                .put("description", item.getDescription()).put("date", item.getDate()).put("album", item.getAlbum())
				                .put("artist", item.getArtist()).put("duration", item.getDuration()));
			}
			timestamp = playlist.timestamp;
			JSONObject json = new JSONObject().put("timestamp", timestamp).put("id", playlist.id).put("title", playlist.title)
			                .put("description", playlist.description).put("imageUrl", playlist.imageUrl).put("author", playlist.author)
			                .put("link", playlist.link).put("ownerClassName", playlist.ownerClassName).put("items", items);
			// MODE_PRIVATE replaces any earlier file of this name.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		}
		state = TaskState.FINISHED;
	}
}
