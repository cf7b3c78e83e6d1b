package com.mivorio.dev449259.app409722;

import android.content.pm.ResolveInfo;

/**
 * An activity of an ActivityChooserModel, with the weight its history gives it.
 */
final class ActivityEntry {
    final ResolveInfo resolveInfo;
    float weight;

    ActivityEntry(ActivityChooserModel model, ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }
}
