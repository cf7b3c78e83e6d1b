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
        audio.removeDialog(3);

        Audio50875.access$4400(audio);

        // Here access$5100 runs before the fields are filled and before trackInfoReady is set,
        // unlike the metadata listeners.
        Audio50875.access$5100(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";

        audio.trackInfoDuration = "";
        audio.trackInfoStreamStats = "";
        audio.trackInfoDescription = item.getDescription();

        Audio50875.access$4800(audio);

        audio.trackInfoReady = true;

        audio.showDialog(2);
    }

}
