/*
 * Setters fill the fields, then build() walks the files array in order. Plain entries become one
 * AudioItem each, and readFeed() parses a feed's XML as it streams in, overwriting title,
 * description, image, author and link as channel tags appear. The Playlist takes those fields only
 * after every entry is read, so channel data beats values given to setters. state and connection
 * are volatile so that a cancel() called on another thread is seen by the building thread; after a
 * cancel, build() returns null rather than a partial playlist.
 */
package com.mivorio.dev449259.app409722;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds playlists from track arrays (files, titles, descriptions, types). Each entry becomes one
 * track, except a feed, which is fetched over HTTP and becomes its episodes (RSS 2.0 items with an
 * enclosure); the feed's channel gives the playlist's title, description, image, author and link.
 * build() fetches, so a playlist with a feed is built on a worker thread, and cancel() may stop it.
 */
public class PlaylistExpander {
	private String id;
	private String title;
	private String description;
	private String imageUrl;
	private String author;
	private String link;
	private String detailActivity;
	private PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String[] files = new String[0];
	private String[] titles = new String[0];
	private String[] descriptions = new String[0];
	private String[] types = new String[0];

	private volatile TaskState state = TaskState.PENDING;
	private volatile HttpURLConnection connection;

	/**
	 * Leaves id and title null; setPath gives the id, and a feed's channel title is then the only
	 * source of a title.
	 */
	PlaylistExpander(Context context) {
	}

	PlaylistExpander(String id, String title) {
		this.id = id;
		this.title = title;
	}

	PlaylistExpander setPath(String path) { id = path; return this; }
	// MANUAL, the only sort mode, keeps the order of the track arrays.
	PlaylistExpander setSortMode(SortMode sortMode) { return this; }
	PlaylistExpander setPlaybackMode(PlaybackMode playbackMode) { this.playbackMode = playbackMode; return this; }
	PlaylistExpander setRepeatMode(RepeatMode repeatMode) { this.repeatMode = repeatMode; return this; }
	PlaylistExpander setDetailActivity(String className) { detailActivity = className; return this; }
	PlaylistExpander setDescription(String description) { this.description = description; return this; }
	PlaylistExpander setImageUrl(String imageUrl) { this.imageUrl = imageUrl; return this; }
	PlaylistExpander setAuthor(String author) { this.author = author; return this; }
	PlaylistExpander setLink(String link) { this.link = link; return this; }

	PlaylistExpander setTrackResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
		Resources r = context.getResources();
		return addTracks(r.getStringArray(filesRes), r.getStringArray(titlesRes), r.getStringArray(descriptionsRes), r.getStringArray(typesRes));
	}

	/**
	 * Each call replaces the arrays given before rather than appending to them; only the length of
	 * files decides how many entries are built.
	 */
	PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	boolean isPending() { return state == TaskState.PENDING; }
	boolean isRunning() { return state == TaskState.RUNNING; }
	boolean isCancelled() { return state == TaskState.CANCELLED; }

	/**
	 * Disconnecting the live connection can end a read blocked in readFeed early instead of
	 * waiting out its timeouts.
	 */
	void cancel() {
		state = TaskState.CANCELLED;
		HttpURLConnection c = connection;
		if (c != null) c.disconnect();
	}

	/**
	 * Returns null when a feed cannot be fetched or read, or when cancelled. SortMode.MANUAL, the only
	 * sort mode, keeps the order of the arrays and of each feed.
	 */
	Playlist build() {
		// A cancel that came before build() is kept, so the loop does not run and null is
		// returned.
		if (state != TaskState.CANCELLED) state = TaskState.RUNNING;
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				TrackType type = TrackType.parse(at(types, i), files[i]);
				if (type.isFeed()) {
					readFeed(files[i], items);
				} else {
					items.add(new AudioItem(files[i], type, at(titles, i), at(descriptions, i), null, null, null, 0));
				}
			}
		} catch (IOException | XmlPullParserException e) {
			// An exception caused by cancel()'s disconnect is neither logged nor marked FAILED;
			// any failure drops the tracks gathered so far.
			if (!isCancelled()) {
				e.printStackTrace();
				state = TaskState.FAILED;
			}
			return null;
		}
		// A cancel can also end the feed loop quietly, without an exception, so it is checked
		// again.
		if (isCancelled()) return null;
		state = TaskState.FINISHED;

		// Playlist copies the item list and puts its cursor on the first track, or on -1 when
		// items is empty.
		Playlist playlist = new Playlist(id, title, items);
		playlist.description = description;
		playlist.imageUrl = imageUrl;
		playlist.author = author;
		playlist.link = link;
		playlist.ownerClassName = detailActivity;
		playlist.setPlaybackMode(playbackMode);
		playlist.setRepeatMode(repeatMode);
		return playlist;
	}

	private static String at(String[] array, int i) {
		return array != null && i < array.length ? array[i] : null;
	}

	/**
	 * Adds the feed's episodes to items; its channel data replaces the playlist's.
	 */
	private void readFeed(String url, List<AudioItem> items) throws IOException, XmlPullParserException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		connection = c;
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		try {
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
			InputStream in = c.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			boolean inItem = false, inImage = false;
			String itemTitle = null, itemDescription = null, date = null, media = null;
			int duration = 0;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
				// Prefixed tags compare by their full name, so itunes:duration and itunes:author
				// match below; non-tag events give a null name that matches nothing.
				String name = parser.getPrefix() != null ? parser.getPrefix() + ":" + parser.getName() : parser.getName();
				// An episode is kept only when its enclosure gave a non-empty URL; the channel
				// title and author read so far become its album and artist.
				if (event == XmlPullParser.END_TAG && "item".equals(name)) {
					inItem = false;
					if (media != null && media.length() > 0) {
						items.add(new AudioItem(media, TrackType.REMOTE, itemTitle, itemDescription, date, title, author, duration));
					}
				} else if (event == XmlPullParser.END_TAG && "image".equals(name)) {
					inImage = false;
				} else if (event != XmlPullParser.START_TAG) {
					continue;
				} else if ("item".equals(name)) {
					inItem = true;
					itemTitle = itemDescription = date = media = null;
					duration = 0;
				} else if (inItem) {
					if ("title".equals(name)) itemTitle = parser.nextText();
					else if ("description".equals(name)) itemDescription = parser.nextText();
					else if ("pubDate".equals(name)) date = parser.nextText();
					else if ("enclosure".equals(name)) media = parser.getAttributeValue(null, "url");
					else if ("itunes:duration".equals(name)) duration = parseDuration(parser.nextText());
				} else if ("image".equals(name)) {
					inImage = true;
				} else if (inImage) {
					if ("url".equals(name)) imageUrl = parser.nextText();
				} else if ("title".equals(name)) {
					title = parser.nextText();
				} else if ("description".equals(name)) {
					description = parser.nextText();
				} else if ("link".equals(name)) {
					link = parser.nextText();
				} else if ("itunes:author".equals(name) || "author".equals(name)) {
					author = parser.nextText();
				} else if ("itunes:image".equals(name) && imageUrl == null) {
					imageUrl = parser.getAttributeValue(null, "href");
				}
			}
		} finally {
			connection = null;
			c.disconnect();
		}
	}

	/**
	 * itunes:duration as seconds: "1:02:03", "02:03" or "123"; anything else is 0.
	 */
	private static int parseDuration(String text) {
		int seconds = 0;
		try {
			// Each colon part multiplies the running total by 60 before adding: "1:02:03" gives 1,
			// then 62, then 3723 seconds; an empty or non-numeric part throws and yields 0.
			for (String part : text.trim().split(":")) seconds = seconds * 60 + Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}
}
