/*
 * Scores the chooser's activity entries from the choice history and reorders the given list in
 * place; the model passed to the constructor is not kept.
 */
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

    DefaultActivitySorter(ActivityChooserModel model) {
    }

    @Override
    public void sort(List<ActivityEntry> activities, List<HistoricalRecord> historicalRecords) {
        for (ActivityEntry activityEntry : activities) {
            // Reset first because the loop adds with +=, so sorting the same entries a second time
            // would otherwise add the history in again.
            activityEntry.weight = 0.0f;
            // Match by package and class name. For example, two records of weight 1.0 and 0.5 for
            // this component give a weight of 1.5.
            ComponentName name = new ComponentName(activityEntry.resolveInfo.activityInfo.packageName, activityEntry.resolveInfo.activityInfo.name);
            for (HistoricalRecord record : historicalRecords) {
                if (name.equals(record.activity)) {
                    activityEntry.weight += record.weight;
                }
            }
        }
        Collections.sort(activities, this);
    }

    @Override
    public int compare(ActivityEntry a, ActivityEntry b) {
        // Comparing b to a gives descending order: weights 1.5 and 0.5 compare as negative, so the
        // 1.5 entry comes first.
        return Float.compare(b.weight, a.weight);
    }
}
