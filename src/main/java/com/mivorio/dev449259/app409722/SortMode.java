package com.mivorio.dev449259.app409722;

/**
 * MANUAL keeps the tracks in the order the resource arrays give.
 */
public enum SortMode {
	MANUAL
}
