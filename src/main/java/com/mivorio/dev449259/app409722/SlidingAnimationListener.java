package com.mivorio.dev449259.app409722;

import android.view.animation.Animation;

/**
 * The listener SlidingPanel keeps for its slide animation; the panel starts no animation, so
 * there is nothing to do at its start, repeat or end.
 */
final class SlidingAnimationListener implements Animation.AnimationListener {

    final SlidingPanel panel;

    SlidingAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }
}
