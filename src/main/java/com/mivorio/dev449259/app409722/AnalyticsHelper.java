package com.mivorio.dev449259.app409722;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The screens' lifecycle hooks. There is no analytics service to report to: each hook hands the
 * activity on to AdManager, and onCreate shows the picked ad in the given layout.
 */
public final class AnalyticsHelper {
    private static final AdManager adManager = new AdManager();
    private static AdBase ad;

    /**
     * A null layout shows no ad.
     */
    static void onCreate(Activity activity, ViewGroup adLayout) {
        ad = adManager.pickAd();
        if (ad != null && adLayout != null) {
            ad.showInGroup(activity, adLayout, AdPlacement.BOTTOM);
        }
        AdManager.notifyActivity(activity);
    }

    static void onStart(Activity activity) {
        AdManager.notifyActivity(activity);
    }

    static void onResume(Activity activity) {
        AdManager.notifyActivity(activity);
        AdManager.resumeAds();
    }

    static void onPause(Activity activity) {
        AdManager.pauseAds();
    }

    static void onStop(Activity activity) {
        AdManager.stopAds();
    }

    static void onDestroy(Activity activity) {
        AdManager.destroyAds();
        if (ad != null && ad.activity == activity) {
            AdManager.notifyActivity(null);
        }
    }

    static void onBackPressed(Activity activity) {
    }

    static void onRestart() {
    }

    static void onActivityStart() {
    }

    static void runTask(Activity activity, Runnable task) {
        task.run();
    }
}
