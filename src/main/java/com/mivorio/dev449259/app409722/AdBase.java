/*
 * Shared state for an ad that AdManager picks. Subclasses decide whether the ad shows, its size,
 * and how it places itself in a view group.
 */
package com.mivorio.dev449259.app409722;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad that AdManager picks. It keeps the activity that the lifecycle hands it.
 */
public abstract class AdBase {
    AdEventListener listener;
    boolean enabled;
    /**
     * Set by updateActivity. AnalyticsHelper.onDestroy compares it with the activity being
     * destroyed before clearing AdManager's activity.
     */
    protected Activity activity;

    public void updateActivity(Activity activity) {
        this.activity = activity;
    }

    public abstract boolean showInGroup(Activity activity, ViewGroup group, AdPlacement placement);

    public abstract boolean shouldShow(Activity activity);

    protected abstract boolean shouldShowInView(Activity activity, View view);

    protected abstract int getWidth();

    protected abstract int getHeight();

    protected abstract boolean isHidden();
}
