/*
 * Toggles the now-playing status view between visible and invisible on each run, then flips
 * blinkVisible. Nothing happens while the view is null, and run does not reschedule itself.
 */
package com.mivorio.dev449259.app409722;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio50875 audio;

    BlinkRunnable(Audio50875 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.nowPlayingStatusView != null) {
            if (audio.blinkVisible) {
                audio.nowPlayingStatusView.setVisibility(View.VISIBLE);
            } else {
                audio.nowPlayingStatusView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
