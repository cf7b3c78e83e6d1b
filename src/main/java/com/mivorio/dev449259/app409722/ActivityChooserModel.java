/*
 * Keeps one shared model per history file name, listing the activities that resolve a set intent
 * and ordering them with a sorter that is given those activities and a bounded list of past
 * choices. get creates or reuses the model; when its history is both dirty and ready, get queues a
 * HistoryLoader on a single background thread. chooseActivity and setDefaultActivity each append a
 * record, which trims the list, queues a HistoryPersister and re-sorts. Observers registered on
 * the DataSetObservable are notified after each sort or when the intent is cleared. sLock guards
 * the registry and lock guards each instance's state.
 */
package com.mivorio.dev449259.app409722;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
    /**
     * Keyed by the name exactly as passed to get, before the constructor adds any ".xml" suffix,
     * so "a" and "a.xml" map to two separate models.
     */
    private static final Map<String, ActivityChooserModel> sModels = new HashMap<String, ActivityChooserModel>();
    final Context context;
    final String historyFileName;
    private Intent intent;
    private ChooseActivityVeto listener;
    /**
     * Guards activities, historyRecords and the history flags; get takes sLock first and then this
     * lock, and the nesting must keep that order.
     */
    final Object lock = new Object();
    private final List<ActivityEntry> activities = new ArrayList<ActivityEntry>();
    final List<HistoricalRecord> historyRecords = new ArrayList<HistoricalRecord>();
    private ActivitySorter sorter = new DefaultActivitySorter(this);
    /**
     * Cap on kept history records; trimHistory drops the oldest ones beyond it.
     */
    private int historySize = 50;
    /**
     * historyReady and historyDirty both start true so the first get queues a load;
     * historyReadCalled records that get has done so, and addHistoricalRecord throws without it.
     */
    private boolean historyReady = true;
    private boolean historyReadCalled = false;
    boolean historyDirty = true;
    final Handler handler = new Handler();
    static final String LOG_TAG = ActivityChooserModel.class.getSimpleName();
    private static final Object sLock = new Object();
    /**
     * One worker thread for all models, so queued loads and persists run one at a time in
     * submission order.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    private ActivityChooserModel(Context context, String historyFileName) {
        // The application context is kept because the model stays reachable from the static
        // registry after callers are gone.
        this.context = context.getApplicationContext();
        // Examples: "history" becomes "history.xml", "h.xml" stays as it is, and null or "" stays
        // unchanged, in which case no load or persist is ever queued.
        if (TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName;
        } else {
            this.historyFileName = historyFileName + ".xml";
        }
    }

    public static ActivityChooserModel get(Context context, String historyFileName) {
        ActivityChooserModel activityChooserModel;
        synchronized (sLock) {
            activityChooserModel = sModels.get(historyFileName);
            if (activityChooserModel == null) {
                activityChooserModel = new ActivityChooserModel(context, historyFileName);
                sModels.put(historyFileName, activityChooserModel);
            }
            synchronized (activityChooserModel.lock) {
                // Clearing historyReady keeps later get calls from queueing another load until
                // addHistoricalRecord sets it again.
                if (activityChooserModel.historyReady && activityChooserModel.historyDirty) {
                    activityChooserModel.historyReady = false;
                    activityChooserModel.historyReadCalled = true;
                    if (!TextUtils.isEmpty(activityChooserModel.historyFileName)) {
                        sExecutor.execute(new HistoryLoader(activityChooserModel));
                    }
                }
            }
        }
        return activityChooserModel;
    }

    private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
        boolean added;
        synchronized (this.lock) {
            // ArrayList.add always returns true, so the steps below run for every record.
            added = this.historyRecords.add(historicalRecord);
            if (added) {
                this.historyDirty = true;
                // Trimmed before persisting and sorting so both see at most historySize records.
                trimHistory();
                synchronized (this.lock) {
                    if (!this.historyReadCalled) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // historyDirty was set just above, so every added record queues a persist;
                    // clearing it here means a later get will not reload while no new change is
                    // pending.
                    if (this.historyDirty) {
                        this.historyDirty = false;
                        this.historyReady = true;
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            sExecutor.execute(new HistoryPersister(this));
                        }
                    }
                }
                // Sorting after recording lets the new record's weight affect the order.
                sortActivities();
            }
        }
        return added;
    }

    /**
     * The sorter reorders activities in place from a read-only view of the history; with no sorter
     * or no activities nothing is sorted and no observer is notified.
     */
    final void sortActivities() {
        synchronized (this.lock) {
            if (this.sorter != null && !this.activities.isEmpty()) {
                this.sorter.sort(this.activities, Collections.unmodifiableList(this.historyRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Callers hold lock. Example: 53 records with historySize 50 gives size 3, so index 0 is
     * removed three times, dropping the three oldest records, since new ones are appended at the
     * end.
     */
    final void trimHistory() {
        List<HistoricalRecord> list = this.historyRecords;
        int size = list.size() - this.historySize;
        if (size > 0) {
            this.historyDirty = true;
            for (int i = 0; i < size; i++) {
                list.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        int size;
        synchronized (this.lock) {
            size = this.activities.size();
        }
        return size;
    }

    /**
     * Matches by reference, not equals, so only ResolveInfo objects taken from this model are
     * found; any other returns -1.
     */
    public final int getActivityIndex(ResolveInfo resolveInfo) {
        List<ActivityEntry> list = this.activities;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int i) {
        ResolveInfo resolveInfo;
        synchronized (this.lock) {
            // Throws IndexOutOfBoundsException for i outside 0 to getActivityCount() - 1.
            resolveInfo = this.activities.get(i).resolveInfo;
        }
        return resolveInfo;
    }

    public final void setIntent(Intent intent) {
        synchronized (this.lock) {
            // Compared by reference: passing the same Intent object again does not requery, even
            // if its contents changed.
            if (this.intent != intent) {
                this.intent = intent;
                this.activities.clear();
                if (this.intent != null) {
                    // Entries are wrapped in the order returned and then reordered by
                    // sortActivities.
                    List<ResolveInfo> resolveInfos = this.context.getPackageManager().queryIntentActivities(intent, 0);
                    int size = resolveInfos.size();
                    for (int i = 0; i < size; i++) {
                        ResolveInfo resolveInfo = resolveInfos.get(i);
                        this.activities.add(new ActivityEntry(this, resolveInfo));
                    }
                    sortActivities();
                } else {
                    // sortActivities skips notification on an empty list, so observers are told
                    // directly that the list is now empty.
                    notifyChanged();
                }
            }
        }
    }

    public final void setOnChooseActivityListener(ChooseActivityVeto chooseActivityVeto) {
        this.listener = chooseActivityVeto;
    }

    public final Intent chooseActivity(int i) {
        // Returns a copy of the set intent aimed at the chosen activity, or null on a veto; a
        // vetoed choice records no history.
        ActivityEntry activityEntry = this.activities.get(i);
        ComponentName componentName = new ComponentName(activityEntry.resolveInfo.activityInfo.packageName, activityEntry.resolveInfo.activityInfo.name);
        Intent intent = new Intent(this.intent);
        intent.setComponent(componentName);
        if (this.listener != null) {
            // the listener may veto the choice
            if (this.listener.shouldVeto()) {
                return null;
            }
        }
        // A plain choice is recorded with weight 1.0.
        addHistoricalRecord(new HistoricalRecord(componentName, System.currentTimeMillis(), 1.0f));
        return intent;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveInfo = null;
        synchronized (this.lock) {
            if (!this.activities.isEmpty()) {
                // After sorting, the first entry is the default, or null when there are no
                // activities.
                resolveInfo = this.activities.get(0).resolveInfo;
            }
        }
        return resolveInfo;
    }

    public final void setDefaultActivity(int i) {
        ActivityEntry selected = this.activities.get(i);
        ActivityEntry first = this.activities.get(0);
        float weight;
        if (first != null) {
            // The record's weight is the gap to the current first entry plus 5; for example, first
            // weight 3.0 and selected weight 1.0 give 3.0 - 1.0 + 5.0 = 7.0.
            weight = (first.weight - selected.weight) + 5.0f;
        } else {
            weight = 1.0f;
        }
        addHistoricalRecord(new HistoricalRecord(new ComponentName(selected.resolveInfo.activityInfo.packageName, selected.resolveInfo.activityInfo.name), System.currentTimeMillis(), weight));
    }
}
