/*
 * Runs off the main thread. It parses each historical-record element into a local list without
 * holding the lock. Under model.lock it prepends that list to model.historyRecords and calls
 * trimHistory. Last, it posts sortActivities to the model's handler.
 */
package com.mivorio.dev449259.app409722;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a model's history file (written by HistoryPersister) in the background, puts its records
 * before any made since, and re-sorts on the model's handler. A missing or bad file is no history.
 */
final class HistoryLoader implements Runnable {
    private final ActivityChooserModel model;

    HistoryLoader(ActivityChooserModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        List<HistoricalRecord> records = new ArrayList<HistoricalRecord>();
        // Any exception, such as a missing file or a malformed time or weight, ends the run with
        // nothing added and no re-sort.
        try {
            FileInputStream in = model.context.openFileInput(model.historyFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Only historical-record start tags are used; the root element and any text are
                // skipped.
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                        records.add(new HistoricalRecord(ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return;
        }
        synchronized (model.lock) {
            // Index 0 puts the loaded records ahead of those added in memory. For example, file
            // [A,B] with in-memory [C] gives [A,B,C].
            model.historyRecords.addAll(0, records);
            model.trimHistory();
        }
        // Posted rather than called, so sortActivities runs on the handler's thread after the lock
        // is released.
        model.handler.post(new Runnable() {
            @Override
            public void run() {
                model.sortActivities();
            }
        });
    }
}
