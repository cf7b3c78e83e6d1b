package com.mivorio.dev449259.app409722;

import android.content.ComponentName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each entry weighs the sum of its records' weights; the heaviest comes first, ties keep their
 * order.
 */
final class DefaultActivitySorter implements ActivitySorter, Comparator<ActivityEntry> {

    DefaultActivitySorter(ActivityChooserModel model, byte unused) {
    }

    @Override
    public void sort(List activities, List historicalRecords) {
        for (Object entry : activities) {
            ActivityEntry activityEntry = (ActivityEntry) entry;
            activityEntry.weight = 0.0f;
            ComponentName name = new ComponentName(activityEntry.resolveInfo.activityInfo.packageName, activityEntry.resolveInfo.activityInfo.name);
            for (Object record : historicalRecords) {
                if (name.equals(((HistoricalRecord) record).activity)) {
                    activityEntry.weight += ((HistoricalRecord) record).weight;
                }
            }
        }
        Collections.sort(activities, this);
    }

    @Override
    public int compare(ActivityEntry a, ActivityEntry b) {
        return Float.compare(b.weight, a.weight);
    }
}
