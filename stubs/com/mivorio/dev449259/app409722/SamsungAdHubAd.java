// Stand-in for the Samsung AdHub ad network: its SDK is not available here, so, like NullAd, this ad never shows.
package com.mivorio.dev449259.app409722;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class SamsungAdHubAd extends AdBase {
    @Override
    public final boolean showInGroup(Activity activity, ViewGroup group, AdPlacement placement) {
        return false;
    }

    @Override
    public final boolean shouldShow(Activity activity) {
        return false;
    }

    @Override
    protected final boolean shouldShowInView(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getWidth() {
        return 0;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }

    @Override
    protected final boolean isHidden() {
        return false;
    }
}
