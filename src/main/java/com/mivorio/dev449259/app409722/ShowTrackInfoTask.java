package com.mivorio.dev449259.app409722;

/**
 * Shows track info from the item alone. Only title and description are filled, the metadata fields
 * are cleared, then the getting-info dialog is replaced by the track-info dialog.
 */
final class ShowTrackInfoTask implements Runnable {
    final AudioItem item;
    final Podcast10188 podcast;

    ShowTrackInfoTask(Podcast10188 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(Podcast10188.DIALOG_GETTING_TRACK_INFO);
        this.podcast.trackInfoItem = null;
        this.podcast.infoLoadTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(Podcast10188.DIALOG_TRACK_INFO);
    }
}
