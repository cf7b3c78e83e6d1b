package com.mivorio.dev449259.app409722;

import java.util.List;

/**
 * Orders a model's ActivityEntry list using its HistoricalRecord list.
 */
interface ActivitySorter {
    void sort(List<ActivityEntry> activities, List<HistoricalRecord> historicalRecords);
}
