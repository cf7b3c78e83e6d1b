package com.mivorio.dev449259.app409722;

/**
 * A track-info load running in the background; the list screen keeps the one that runs so it can
 * cancel it. AsyncTask.cancel(boolean) fulfils it.
 */
interface BackgroundTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
