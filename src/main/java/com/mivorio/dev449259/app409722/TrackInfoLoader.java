package com.mivorio.dev449259.app409722;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of the remote track whose URL is given to execute, off the main thread, as
 * MetadataLoader does for assets. The result goes to the callback on the main thread unless the
 * task was cancelled; a failed read gives TrackInfo.empty().
 */
final class TrackInfoLoader extends AsyncTask implements BackgroundTask {
    private MetadataCallback listener;

    TrackInfoLoader(MetadataCallback listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        try {
            metadata.setDataSource((String) params[0], new HashMap<String, String>());
            return MetadataLoader.readTags(metadata);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                metadata.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataResult((TrackInfo) result);
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }
}
