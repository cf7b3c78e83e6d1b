/*
 * Fills Audio50875's track-info fields from one item's file tags and shows the track-info dialog.
 * The title always comes from the item, not the tags. A null result blanks album, year and
 * duration, and the stream stats text is always blank for a file.
 */
package com.mivorio.dev449259.app409722;

final class MetadataResultListener implements MetadataCallback {

    final Audio50875 audio;
    final AudioItem item;

    MetadataResultListener(Audio50875 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataResult(TrackInfo metadata) {
        audio.removeDialog(Audio50875.DIALOG_GETTING_TRACK_INFO);

        audio.trackInfoItem = null;

        audio.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
            audio.trackInfoDuration = metadata.getDuration();
        } else {
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoDuration = "";
        }
        audio.trackInfoStreamStats = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoReady = true;

        audio.infoLoadTask = null;
        audio.showDialog(Audio50875.DIALOG_TRACK_INFO);
    }
}
