package com.mivorio.dev449259.app409722;

/**
 * Order in which a playlist's tracks follow each other.
 */
public enum PlaybackMode {
	SEQUENTIAL, SHUFFLE
}
