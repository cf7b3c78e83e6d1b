/*
 * Why the current track changed; MANUAL is the only reason defined.
 */
package com.mivorio.dev449259.app409722;

public enum TrackChangeReason {
	MANUAL
}
