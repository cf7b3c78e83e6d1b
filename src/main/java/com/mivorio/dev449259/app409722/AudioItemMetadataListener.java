/*
 * Turns stream statistics for one audio item into the text fields that Audio50875 shows in its
 * track-info dialog. It closes the progress dialog first and clears the pending load task before
 * showing the result.
 */
package com.mivorio.dev449259.app409722;

/**
 * Fills the track-info fields of audio from stream stats, then shows the track-info dialog.
 */
final class AudioItemMetadataListener implements StreamStatsListener {

    final Audio50875 audio;
    final AudioItem item;

    AudioItemMetadataListener(Audio50875 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamStats(StreamStats stats) {
        audio.removeDialog(Audio50875.DIALOG_GETTING_TRACK_INFO);

        audio.trackInfoItem = null;

        // Null stats and an object identical to StreamStats.empty() both count as no data: the
        // title is the item title alone and the stats text is empty.
        if (stats == null || stats == StreamStats.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoStreamStats = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");

            // A non-empty song title goes after a blank line, so the title reads as the item
            // title, two line separators, then the current song.
            if (stats.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + stats.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }

            // A nonzero stream status reads as online. Each remaining statistic fills its own
            // string resource, and all parts are joined with the platform line separator.
            audio.trackInfoStreamStats = (stats.getStreamStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline))
                    + lineSeparator + audio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners())
                    + lineSeparator + audio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners())
                    + lineSeparator
                    + audio.getString(R.string.metadata_max_listeners, stats.getMaxListeners())
                    + lineSeparator + audio.getString(R.string.metadata_bitrate, stats.getBitrate());
        }
        // Stream stats carry no album, year or duration, so these are blanked and no earlier
        // item's values remain.
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";

        audio.trackInfoDuration = "";
        audio.trackInfoDescription = item.getDescription();

        // Ready is set only after every field is filled; the dialog shown next reads these fields.
        audio.trackInfoReady = true;
        audio.infoLoadTask = null;

        audio.showDialog(Audio50875.DIALOG_TRACK_INFO);
    }
}
