/*
 * Scrolls the given view to x 0 and to the vertical offset saved in trackInfoScrollY.
 */
package com.mivorio.dev449259.app409722;

import android.widget.ScrollView;

final class ScrollToBottomTask implements Runnable {
    final ScrollView scrollView;
    final Podcast10188 podcast;

    ScrollToBottomTask(Podcast10188 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
