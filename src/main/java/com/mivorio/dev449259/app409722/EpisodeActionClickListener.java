/*
 * On a click on any view it is set on, starts episode playback in the screen's current player
 * mode.
 */
package com.mivorio.dev449259.app409722;

import android.view.View;

final class EpisodeActionClickListener implements View.OnClickListener {
    final Podcast10188_Episode episode;

    EpisodeActionClickListener(Podcast10188_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playerMode);
    }
}
