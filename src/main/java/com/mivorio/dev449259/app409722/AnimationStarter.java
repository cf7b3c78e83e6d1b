/*
 * Runs an animation on a view later, holding the view only weakly so the pending runnable does not
 * keep it alive. If the view has been collected, is GONE, or the animation is null, run does
 * nothing.
 */
package com.mivorio.dev449259.app409722;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = viewRef.get();

        if ((view == null) || (animation == null) || (view.getVisibility() == View.GONE)) {
            return;
        }

        view.startAnimation(animation);
    }
}
