package com.mivorio.dev449259.app409722;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the screens. A screen's index is its position in
 * R.array.activity_000_classes; R.array.activity_000_labels holds the label at the same index.
 */
public final class ActionBarHelper {

    static void setDisplayOptions(ActionBar bar, boolean homeAsUp, boolean showHome) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
        bar.setDisplayShowHomeEnabled(showHome);
    }

    static void setTitle(ActionBar bar, CharSequence title) {
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(title);
    }

    /**
     * Returns the index of the activity's class in R.array.activity_000_classes, or -1.
     */
    static int getThemeStyle(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        String name = activity.getClass().getName();
        for (int i = 0; i < classes.length; i++) {
            if (name.equals(activity.getPackageName() + "." + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    static void applyTheme(Activity activity, ActionBar bar, int index) {
        if (bar != null) {
            setTitle(bar, getShareTitle(activity, index));
        }
    }

    static String getActivityLabel(Context context, int index) {
        return context.getResources().getStringArray(R.array.activity_000_labels)[index];
    }

    /**
     * The screen's label, or the app name when the screen is not in the list.
     */
    static String getShareTitle(Activity activity, int index) {
        return index >= 0 ? getActivityLabel(activity, index) : activity.getString(R.string.app_name);
    }

    /**
     * Adds one item per screen of R.array.activity_000_classes, titled with its label.
     */
    static void addCommonItems(MenuInflater menuInflater, Menu menu, boolean visible) {
        menuInflater.inflate(R.menu.common_screens, menu);
        menu.setGroupVisible(R.id.common_screens, visible);
    }

    /**
     * Opens the screen whose label is the item's title. Other items are left to the caller.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getGroupId() == R.id.common_screens) {
            String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
            String[] labels = activity.getResources().getStringArray(R.array.activity_000_labels);
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].equals(String.valueOf(item.getTitle()))) {
                    ActivityLauncher.launchActivityByName(activity, classes[i], labels[i]);
                    return true;
                }
            }
        }
        return false;
    }
}
