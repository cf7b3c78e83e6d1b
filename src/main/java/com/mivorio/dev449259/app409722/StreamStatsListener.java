package com.mivorio.dev449259.app409722;

/**
 * Receives the stats of a live stream's server, on the main thread.
 */
interface StreamStatsListener {
    void onStreamStats(StreamStats stats);
}
