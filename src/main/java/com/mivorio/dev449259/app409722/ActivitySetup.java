package com.mivorio.dev449259.app409722;

import android.view.View;

/**
 * Hands the transport buttons and the repeat and shuffle boxes of audio_list to the list screen,
 * whose onClick handles them.
 */
final class ActivitySetup {
    private static final int[] CLICKABLE_IDS = {
        R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next, R.id.indicator_repeat_box, R.id.indicator_shuffle_box
    };

    private ActivitySetup() {
    }

    static void apply(Podcast10188 podcast) {
        for (int id : CLICKABLE_IDS) {
            View view = podcast.findViewById(id);
            if (view != null) {
                view.setOnClickListener(podcast);
            }
        }
    }
}
