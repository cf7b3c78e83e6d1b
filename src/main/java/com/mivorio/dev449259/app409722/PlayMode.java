package com.mivorio.dev449259.app409722;

/**
 * How an episode that is not cached is played: streamed, or downloaded first and played when the
 * download is done. The names are the values of the DEFAULT_PLAY_MODE preference.
 */
public enum PlayMode {
	STREAM, DOWNLOAD
}
