/*
 * Every call fetches the chooser model by context and history file name, so a(String) has to come
 * before a(Intent) for both to use the same file. No action view is made, so the menu shows the
 * activities as a sub-menu that is rebuilt each time it opens.
 */
package com.mivorio.dev449259.app409722;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's sub-menu: the activities that take the share intent, most chosen first, as
 * ActivityChooserModel keeps them in its history file. A tap records the choice and starts it.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
    private final Context context;
    private String historyFileName = "share_history.xml";

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only lookups made after this call use the new name.
     */
    public void a(String historyFileName) {
        this.historyFileName = historyFileName;
    }

    public void a(Intent shareIntent) {
        ActivityChooserModel.get(context, historyFileName).setIntent(shareIntent);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        ActivityChooserModel model = ActivityChooserModel.get(context, historyFileName);
        PackageManager packageManager = context.getPackageManager();
        for (int i = 0, count = model.getActivityCount(); i < count; i++) {
            ResolveInfo resolveInfo = model.getActivity(i);
            // The item's id and order are the activity's index in the model, which onMenuItemClick
            // hands back to chooseActivity.
            subMenu.add(0, i, i, resolveInfo.loadLabel(packageManager))
                    .setIcon(resolveInfo.loadIcon(packageManager))
                    .setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = ActivityChooserModel.get(context, historyFileName).chooseActivity(item.getItemId());
        // A null intent from the model starts nothing; the click counts as handled either way.
        if (intent != null) {
            context.startActivity(intent);
        }
        return true;
    }
}
