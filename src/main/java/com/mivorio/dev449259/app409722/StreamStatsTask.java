package com.mivorio.dev449259.app409722;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads the stats page (7.html) of the server of the live stream given to execute, off the main
 * thread. The result goes to the listener on the main thread unless the task was cancelled; a
 * failed read gives StreamStats.empty().
 */
final class StreamStatsTask extends AsyncTask implements BackgroundTask {
    private StreamStatsListener listener;

    StreamStatsTask(StreamStatsListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL((String) params[0]), "/7.html").openConnection();
            // Servers of this kind give the stats page only to browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                InputStream in = connection.getInputStream();
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return StreamStats.parse(scanner.hasNext() ? scanner.next() : "");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return StreamStats.empty();
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && listener != null) {
            listener.onStreamStats((StreamStats) result);
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }
}
