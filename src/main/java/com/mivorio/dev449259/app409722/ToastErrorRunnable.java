/*
 * Closes the getting-track-info dialog and shows a long toast saying track info could not be
 * loaded. It touches a dialog and a toast, so it must run on the UI thread.
 */
package com.mivorio.dev449259.app409722;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {

    final Audio50875 audio;

    ToastErrorRunnable(Audio50875 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio50875.DIALOG_GETTING_TRACK_INFO);

        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
