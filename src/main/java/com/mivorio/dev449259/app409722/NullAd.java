/*
 * An ad that never shows: every check answers false, its size is 0 by 0, and showInGroup reports
 * false. AdManager holds one in its appLovinAd field.
 */
package com.mivorio.dev449259.app409722;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NullAd extends AdBase {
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
