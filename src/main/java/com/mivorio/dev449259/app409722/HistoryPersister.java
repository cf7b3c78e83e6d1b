/*
 * Takes a snapshot of model.historyRecords under model.lock, then writes the copy outside the lock
 * as UTF-8 XML: a historical-records root holding one historical-record element per entry, with
 * activity, time and weight attributes. HistoryLoader reads this same layout back.
 */
package com.mivorio.dev449259.app409722;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of a model's history to its history file in the background.
 */
final class HistoryPersister implements Runnable {
    private final ActivityChooserModel model;

    HistoryPersister(ActivityChooserModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        List<HistoricalRecord> records;
        synchronized (model.lock) {
            // Copying under the lock lets other threads keep changing the history while the slower
            // file write runs on the copy.
            records = new ArrayList<HistoricalRecord>(model.historyRecords);
        }
        try {
            // MODE_PRIVATE replaces any earlier contents, so each run rewrites the whole history.
            FileOutputStream out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (HistoricalRecord historicalRecord : records) {
                    serializer.startTag(null, "historical-record");
                    // flattenToString gives the form that ComponentName.unflattenFromString parses
                    // when the file is loaded.
                    serializer.attribute(null, "activity", historicalRecord.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(historicalRecord.time));
                    // String.valueOf turns 1.0f into "1.0", which Float.parseFloat reads back on
                    // load.
                    serializer.attribute(null, "weight", String.valueOf(historicalRecord.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Any failure, including one on close, is only logged; the caller is not told.
            Log.e(ActivityChooserModel.LOG_TAG, "Error writing history file " + model.historyFileName, e);
        }
    }
}
