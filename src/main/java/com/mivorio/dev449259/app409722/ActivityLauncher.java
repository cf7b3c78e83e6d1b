package com.mivorio.dev449259.app409722;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    /**
     * The analytics hook runs first, so it runs even if startActivity then throws.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        AnalyticsHelper.onActivityStart();
        activity.startActivity(intent);
    }

    /**
     * The class name is resolved relative to the app package. Activities are started with
     * CLEAR_TOP; any other class is built with its no-argument constructor, and each declared
     * runIntent method gets the activity. An unknown class is logged; creation failures are
     * swallowed.
     */
    public static void launchActivityByName(Activity activity, String className, String activityName) {
        String fullClass = activity.getPackageName() + "." + className;

        try {
            Class<?> clazz = Class.forName(fullClass);
            if (Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(activity, clazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivitySafely(activity, intent);
            } else {
                Object newObj = clazz.newInstance();

                for (Method method : clazz.getDeclaredMethods()) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // An exception thrown inside runIntent is dropped, and the loop goes
                            // on to any other runIntent.
                            method.invoke(newObj, activity);
                        } catch (InvocationTargetException ignore) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String error = "Unknown class '" + fullClass + "' for '" + activityName + "' activity.";
            Log.e("ActivityLauncher", error, e);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
