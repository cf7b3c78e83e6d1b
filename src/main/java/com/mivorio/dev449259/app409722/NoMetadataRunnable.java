package com.mivorio.dev449259.app409722;

/**
 * Shows track info with only the item's title and description.
 */
final class NoMetadataRunnable implements Runnable {

    final Audio50875 audio;
    final AudioItem item;

    NoMetadataRunnable(Audio50875 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio50875.DIALOG_GETTING_TRACK_INFO);

        audio.trackInfoItem = null;

        // Here infoLoadTask is cleared before the fields are filled and before trackInfoReady is set,
        // unlike the metadata listeners.
        audio.infoLoadTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";

        audio.trackInfoDuration = "";
        audio.trackInfoStreamStats = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoReady = true;

        audio.showDialog(Audio50875.DIALOG_TRACK_INFO);
    }

}
