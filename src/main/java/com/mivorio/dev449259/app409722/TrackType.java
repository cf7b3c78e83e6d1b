package com.mivorio.dev449259.app409722;

import java.util.Locale;

/**
 * Kind of a track entry in the track-type arrays and of each AudioItem: an asset in the playlist's
 * audio folder, a local file, a remote file, a live stream, or an RSS feed that expands into episodes.
 */
public enum TrackType {
	ASSET, FILE, REMOTE, STREAM, FEED;

	boolean isLiveStream() {
		return this == STREAM;
	}

	boolean isLocal() {
		return this == ASSET || this == FILE;
	}

	boolean isFeed() {
		return this == FEED;
	}

	/**
	 * Reads a type array entry such as "feed" or "stream"; an unknown or missing one is REMOTE for an
	 * http(s) URI and ASSET otherwise.
	 */
	static TrackType parse(String text, String uri) {
		if (text != null) {
			try {
				return valueOf(text.trim().toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
				// fall back on the URI
			}
		}
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://")) ? REMOTE : ASSET;
	}
}
