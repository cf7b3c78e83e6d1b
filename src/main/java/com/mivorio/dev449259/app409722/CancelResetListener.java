/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the screen stops
 * treating that dialog as shown.
 */
package com.mivorio.dev449259.app409722;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {
    final Podcast10188 podcast;

    CancelResetListener(Podcast10188 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
