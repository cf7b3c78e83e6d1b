package com.mivorio.dev449259.app409722;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a button on the dialog it is attached to is clicked, whichever
 * button that is.
 */
final class ClickResetListener implements DialogInterface.OnClickListener {
    final Podcast10188 podcast;

    ClickResetListener(Podcast10188 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.podcast.showingTrackInfo = false;
    }
}
