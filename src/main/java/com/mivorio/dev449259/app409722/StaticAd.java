/*
 * showInGroup goes ahead only when the inherited enabled flag is set, an activity and a group are
 * given, and any earlier banner is still visible. It then passes the activity to updateActivity
 * and adds a full-width, content-high TextView showing the URL's host. A tap opens the whole URL
 * through ActivityLauncher with an ACTION_VIEW intent.
 */
package com.mivorio.dev449259.app409722;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's own banner: a link to its URL, opened on a tap in the activity it was last given.
 */
public final class StaticAd extends AdBase implements View.OnClickListener {
    private final String url;
    private TextView banner;

    StaticAd(String url) {
        this.url = url;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup group, AdPlacement placement) {
        if (!shouldShow(activity) || !shouldShowInView(activity, group)) {
            return false;
        }
        updateActivity(activity);
        // Each call makes a new banner, and isHidden then looks only at this newest one.
        banner = new TextView(activity);
        banner.setText(Uri.parse(url).getHost());
        banner.setOnClickListener(this);
        group.addView(banner, new ViewGroup.LayoutParams(getWidth(), getHeight()));
        return true;
    }

    @Override
    public final void onClick(View view) {
        // With no activity yet, the tap does nothing.
        if (activity != null) {
            ActivityLauncher.startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public final boolean shouldShow(Activity activity) {
        return enabled && activity != null;
    }

    @Override
    protected final boolean shouldShowInView(Activity activity, View view) {
        return view != null && !isHidden();
    }

    @Override
    protected final int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected final boolean isHidden() {
        // With no banner yet this is false, so the first showing is not blocked.
        return banner != null && banner.getVisibility() != View.VISIBLE;
    }
}
