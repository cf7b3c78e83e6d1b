package com.mivorio.dev449259.app409722;

/**
 * Receives the tags a track-info loader read, on the main thread.
 */
interface MetadataCallback {
    void onMetadataResult(TrackInfo trackInfo);
}
