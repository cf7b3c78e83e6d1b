package com.mivorio.dev449259.app409722;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Podcast10188 podcast;

    TrackInfoErrorTask(Podcast10188 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Closes the getting-info dialog before a long toast reports the failure.
        this.podcast.removeDialog(Podcast10188.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
