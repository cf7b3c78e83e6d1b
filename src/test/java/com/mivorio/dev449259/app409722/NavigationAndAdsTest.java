/*
 * Checks navigation, the banner ad and share history under Robolectric, where shadows record
 * started activities instead of launching them. The list-screen tests get the screen from
 * StartExample.startScreen and move its lifecycle through the shared StartExample.controller. The
 * other tests build a bare Activity. The share test round-trips its history through a file in the
 * sandbox's private storage. It polls for that file because the file is written and read off the
 * test thread.
 */
package com.mivorio.dev449259.app409722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationAndAdsTest {


    /** The list screen's common menu item "Audio" opens the audio screen. */
    @Test
    public void commonMenuItemOpensOtherScreen() throws Exception {
        Podcast10188 list = StartExample.startScreen();
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        // The item is found by its visible title, so the test does not depend on its id or its
        // position in the menu.
        MenuItem audio = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Audio".equals(String.valueOf(menu.getItem(i).getTitle()))) audio = menu.getItem(i);
        }
        assertTrue(list.onOptionsItemSelected(audio));
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(Audio50875.class.getName(), started.getComponent().getClassName());
        // Other flags may also be set. Only the CLEAR_TOP bit is required.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** An unknown class name starts nothing and throws nothing. */
    @Test
    public void unknownScreenIsIgnored() {
        // A plain Activity keeps launchActivityByName separate from any app screen.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ActivityLauncher.launchActivityByName(activity, "NoSuchScreen", "None");
        // A null here means no start intent was recorded at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }


    /** The static banner sits in the content layout, opens its URL, and follows the lifecycle. */
    @Test
    public void staticAdShownAndFollowsActivity() throws Exception {
        Podcast10188 list = StartExample.startScreen();
        LinearLayout content = (LinearLayout) list.findViewById(R.id.contentLayout);
        // The banner is expected to be the last child added to contentLayout.
        TextView banner = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("www.appbuilder.example", banner.getText().toString());
        // A fresh AdManager hands back an ad already attached to the list. The picked ad therefore
        // lives in state shared beyond this AdManager instance.
        AdBase ad = new AdManager().pickAd();
        assertTrue(ad instanceof StaticAd);
        assertSame(list, ad.activity);

        banner.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().startsWith("http://www.appbuilder.example/"));

        // An episode opened and closed: its destruction after the list resumed leaves the banner live.
        list.getListView().performItemClick(null, 0, 0);
        // The calls follow a real hand-off. The list pauses, and the episode is created and
        // resumed. The list stops, and later the episode pauses. The list restarts and resumes,
        // and only then is the episode destroyed.
        StartExample.controller.pause();
        ActivityController<Podcast10188_Episode> episode = Robolectric.buildActivity(Podcast10188_Episode.class, shadowOf(list).getNextStartedActivity()).setup();
        StartExample.controller.stop();
        episode.pause();
        StartExample.controller.restart().resume();
        episode.stop().destroy();
        banner.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());

        // The list's own destruction must detach the ad, unlike the episode's destruction above.
        StartExample.controller.pause().stop().destroy();
        assertNull(ad.activity);
    }

    /** The share sub-menu puts the most chosen activity first, and the history file brings it back. */
    @Test
    public void shareChoiceIsRememberedAcrossModels() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Both handlers answer the same send intent. With no history yet, the first one
        // registered, a.mail, is the default.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, resolveInfo("a.mail", "Mail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, resolveInfo("b.chat", "Chat"));
        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.a("nav_test_history.xml");
        provider.a(send);
        ActivityChooserModel model = ActivityChooserModel.get(activity, "nav_test_history.xml");
        assertEquals("a.mail", model.getDefaultActivity().activityInfo.packageName);

        // Choosing Chat both starts it and records a history entry, which makes it the default.
        provider.onMenuItemClick(new MenuBuilder(activity).add(0, 1, 0, "Chat"));
        assertEquals("b.chat", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("b.chat", model.getDefaultActivity().activityInfo.packageName);

        File saved = activity.getFileStreamPath("nav_test_history.xml");
        // The history is written in the background. The loop waits up to 100 × 20 ms = 2 s for the
        // closing tag, so a half-written file is never copied.
        for (int i = 0; i < 100 && !(saved.exists() && new String(Files.readAllBytes(saved.toPath())).contains("</historical-records>")); i++) Thread.sleep(20);
        // A new file name forces a fresh model that must read the history from disk, not share the
        // in-memory one.
        Files.copy(saved.toPath(), activity.getFileStreamPath("nav_test_reload.xml").toPath());
        ActivityChooserModel reloaded = ActivityChooserModel.get(activity, "nav_test_reload.xml");
        // The copied history is also loaded in the background, so the test waits up to 2 s for
        // records to appear.
        for (int i = 0; i < 100 && reloaded.historyRecords.isEmpty(); i++) Thread.sleep(20);
        // Without an intent the model has no activities to rank. With it, the loaded history puts
        // b.chat first.
        reloaded.setIntent(send);
        assertEquals("b.chat", reloaded.getDefaultActivity().activityInfo.packageName);
    }

    /**
     * Builds the smallest ResolveInfo the share code needs. The activity name is derived from the
     * package, so "b.chat" gives "b.chat.Share". The label is non-localized, so no resources are
     * required.
     */
    private static ResolveInfo resolveInfo(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        return info;
    }
}
