package com.mivorio.dev449259.app409722;

/**
 * Fills the track-info fields of the list screen from a live stream's stats and replaces the
 * getting-info dialog with the track-info dialog.
 */
final class StreamInfoCallback implements StreamStatsListener {
    final AudioItem item;
    final Podcast10188 podcast;

    StreamInfoCallback(Podcast10188 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void onStreamStats(StreamStats stats) {
        this.podcast.removeDialog(Podcast10188.DIALOG_GETTING_TRACK_INFO);
        this.podcast.trackInfoItem = null;
        // Without stats only the item title shows; otherwise the song title follows a blank line
        // and the stats fill the stream field.
        if (stats == null || stats == StreamStats.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            this.podcast.trackInfoTitle = stats.getSongTitle().length() > 0 ? this.item.getTitle() + lineSeparator + lineSeparator + stats.getSongTitle() : this.item.getTitle();
            this.podcast.trackInfoShoutcast = (stats.getStreamStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline))
                    + lineSeparator + this.podcast.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners())
                    + lineSeparator + this.podcast.getString(R.string.metadata_peak_listeners, stats.getPeakListeners())
                    + lineSeparator + this.podcast.getString(R.string.metadata_max_listeners, stats.getMaxListeners())
                    + lineSeparator + this.podcast.getString(R.string.metadata_bitrate, stats.getBitrate());
        }
        // A live stream has no artist, album or year.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.infoLoadTask = null;
        this.podcast.showDialog(Podcast10188.DIALOG_TRACK_INFO);
    }
}
