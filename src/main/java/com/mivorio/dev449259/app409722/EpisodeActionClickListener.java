package com.mivorio.dev449259.app409722;

import android.view.View;

final class EpisodeActionClickListener implements View.OnClickListener {
    final Podcast10188_Episode episode;

    private EpisodeActionClickListener(Podcast10188_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte parameter only selects this constructor; its value is ignored.
     */
    EpisodeActionClickListener(Podcast10188_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        // Passes playerMode as it stands at click time.
        this.episode.startPlayback(this.episode.playerMode);
    }
}
