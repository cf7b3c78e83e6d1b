package com.mivorio.dev449259.app409722;

/**
 * State of the player in AudioService; the name travels in the STATE extra of its broadcasts.
 */
public enum PlaybackState {
	Stopped, Preparing, Playing, Paused
}
