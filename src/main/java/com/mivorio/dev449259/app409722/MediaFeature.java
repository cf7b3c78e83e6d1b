package com.mivorio.dev449259.app409722;

/**
 * Operations a player may or may not support.
 */
public enum MediaFeature {
	SEEK_TO
}
