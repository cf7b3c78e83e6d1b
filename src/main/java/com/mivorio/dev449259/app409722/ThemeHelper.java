package com.mivorio.dev449259.app409722;

import android.content.Context;

/**
 * Answers questions about the app's theme, as named in the manifest.
 */
public final class ThemeHelper {

    /**
     * True when the name of the application's theme contains the given name.
     */
    boolean getThemeValue(Context context, String name) {
        int theme = context.getApplicationInfo().theme;
        return theme != 0 && context.getResources().getResourceEntryName(theme).toLowerCase().contains(name);
    }
}
