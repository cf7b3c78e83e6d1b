package com.mivorio.dev449259.app409722;

/**
 * Audio focus held by AudioService.
 */
public enum FocusState {
	NoFocusNoDuck, NoFocusCanDuck, Focused
}
