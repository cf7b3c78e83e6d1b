package com.mivorio.dev449259.app409722;

/**
 * Builds the TrackInfo of one track from the tags a MediaMetadataRetriever gives. A null tag
 * leaves its field empty.
 */
final class TrackCatalog {
    private final TrackInfo info = new TrackInfo(this);

    TrackCatalog setTitle(String title) {
        if (title != null) info.name = title;
        return this;
    }

    TrackCatalog setArtist(String artist) {
        if (artist != null) info.artist = artist;
        return this;
    }

    TrackCatalog setAlbum(String album) {
        if (album != null) info.album = album;
        return this;
    }

    TrackCatalog setYear(String year) {
        if (year != null) info.year = year;
        return this;
    }

    TrackCatalog setDuration(String duration) {
        if (duration != null) info.duration = duration;
        return this;
    }

    TrackCatalog setGenre(String genre) {
        if (genre != null) info.genre = genre;
        return this;
    }

    TrackInfo build() {
        return info;
    }
}
