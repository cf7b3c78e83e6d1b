/*
 * On a click on any view it is set on, calls pausePlayback on the episode screen.
 */
package com.mivorio.dev449259.app409722;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
    final Podcast10188_Episode episode;

    EpisodePlayClickListener(Podcast10188_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
