package com.mivorio.dev449259.app409722;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
    final Podcast10188_Episode episode;

    private EpisodePlayClickListener(Podcast10188_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte parameter only selects this constructor; its value is ignored.
     */
    EpisodePlayClickListener(Podcast10188_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
