package com.mivorio.dev449259.app409722;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the screens' error dialog, which only offers to dismiss it.
 */
public final class DialogFactory {

    static Dialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.status_error)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
