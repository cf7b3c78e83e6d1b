package com.mivorio.dev449259.app409722;

final class MetadataResultListener implements MetadataCallback {

    final Audio50875 audio;
    final AudioItem item;

    MetadataResultListener(Audio50875 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataResult(TrackInfo2 metadata) {
        audio.removeDialog(3);

        Audio50875.access$4400(audio);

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

        Audio50875.access$4800(audio);

        // trackInfoReady is set only once all fields are filled.
        audio.trackInfoReady = true;

        Audio50875.access$5100(audio);
        audio.showDialog(2);
    }
}
