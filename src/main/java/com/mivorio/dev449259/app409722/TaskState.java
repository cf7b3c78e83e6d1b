package com.mivorio.dev449259.app409722;

/**
 * Life of a background step such as PlaylistCache or PlaylistExpander.
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
