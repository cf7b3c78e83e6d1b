/*
 * Receives the result of a metadata fetch for one item, either the info or null, and writes the
 * podcast screen's shared track-info fields before showing DIALOG_TRACK_INFO.
 */
package com.mivorio.dev449259.app409722;

/**
 * Fills the track-info fields from fetched metadata and replaces the getting-info dialog with the
 * track-info dialog.
 */
final class TrackInfoCallback implements MetadataCallback {
    final AudioItem item;
    final Podcast10188 podcast;

    TrackInfoCallback(Podcast10188 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataResult(TrackInfo trackInfo) {
        this.podcast.removeDialog(Podcast10188.DIALOG_GETTING_TRACK_INFO);
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year blank, while title and description still
        // come from the item.
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
        } else {
            this.podcast.trackInfoYear = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoArtist = "";
        }
        // The shoutcast field is always blank on this path.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // Reset so the new info opens at the top.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        // Cleared so a later cancel of the getting-info dialog finds no task to cancel.
        this.podcast.infoLoadTask = null;
        this.podcast.showDialog(Podcast10188.DIALOG_TRACK_INFO);
    }
}
