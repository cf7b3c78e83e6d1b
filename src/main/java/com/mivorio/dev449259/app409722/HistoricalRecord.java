package com.mivorio.dev449259.app409722;

import android.content.ComponentName;

/**
 * One past choice of an activity: when it was made and how much it weighs.
 */
final class HistoricalRecord {
    final ComponentName activity;
    final long time;
    final float weight;

    HistoricalRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
