/*
 * Holds an activity and an intent so the start can run later as a Runnable; the launch itself goes
 * through ActivityLauncher.startActivitySafely.
 */
package com.mivorio.dev449259.app409722;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity when run; see AnalyticsHelper.runTask.
 */
final class LaunchActivityTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    LaunchActivityTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        ActivityLauncher.startActivitySafely(activity, intent);
    }
}
