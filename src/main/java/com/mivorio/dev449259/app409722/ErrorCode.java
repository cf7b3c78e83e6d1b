package com.mivorio.dev449259.app409722;

/**
 * Status of Podcast10188_PlaylistManager's load, expand and save steps; the name travels in the
 * STATUS extra of its broadcasts.
 */
public enum ErrorCode {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
