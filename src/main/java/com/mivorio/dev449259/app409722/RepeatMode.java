/*
 * Playlist wraps past either end only under ALL_TRACKS; OFF and ONE_TRACK stop there.
 */
package com.mivorio.dev449259.app409722;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
