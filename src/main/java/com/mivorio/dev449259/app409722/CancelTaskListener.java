package com.mivorio.dev449259.app409722;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Podcast10188 podcast;

    CancelTaskListener(Podcast10188 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancels the track-info load with interruption and closes the getting-info dialog. With
        // no task, cancelling does nothing.
        if (this.podcast.infoLoadTask != null) {
            this.podcast.infoLoadTask.cancel(true);
            this.podcast.infoLoadTask = null;
            this.podcast.trackInfoItem = null;
            this.podcast.removeDialog(Podcast10188.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
