/*
 * Reads tags from part of an asset file off the main thread and delivers a TrackInfo to a
 * MetadataCallback on the main thread. doInBackground treats its parameters as descriptors and
 * extracts tags with MediaMetadataRetriever. onPostExecute passes the result on unless the task
 * was cancelled or the listener is gone. Cancelling drops the listener, so no late result reaches
 * it.
 */
package com.mivorio.dev449259.app409722;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoader extends AsyncTask implements BackgroundTask {
    private MetadataCallback listener;

    public MetadataLoader(MetadataCallback listener) {
        this.listener = listener;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo metadata = (TrackInfo) result;

        if (!isCancelled() && listener != null) {
            listener.onMetadataResult(metadata);
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast requires the array passed to execute to be an AssetFileDescriptor[] itself.
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    /**
     * params must hold at least one element. A null first descriptor or any extraction failure
     * yields TrackInfo.empty().
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        if (params[0] != null) {
            try {
                AssetFileDescriptor fd = params[0];
                // The offset and length limit reading to this asset's region of the file
                // descriptor.
                metadata.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());

                // The finally block still releases the retriever on this early return.
                return readTags(metadata);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // release is wrapped because it is declared to throw IOException.
                try { metadata.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }
        return TrackInfo.empty();
    }

    /**
     * The tags of the retriever's data source; the album artist stands in for a missing artist.
     */
    static TrackInfo readTags(MediaMetadataRetriever metadata) {
        // METADATA_KEY_ARTIST is read twice, once to test for null and again as the value; only a
        // null artist falls back to the album artist.
        return new TrackCatalog()
                .setTitle(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        != null ? metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metadata.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }
}
