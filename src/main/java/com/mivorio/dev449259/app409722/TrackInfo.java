/*
 * Holds the tags read for one track as strings, plus the TrackCatalog that built it. empty()
 * builds one from a fresh TrackCatalog with no setter called.
 */
package com.mivorio.dev449259.app409722;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {

    final TrackCatalog owner;
    String album;
    String name;
    String artist;
    String genre;
    String year;
    String duration;
    List entries;

    /**
     * The record with every field empty, given when no tags could be read.
     */
    static TrackInfo empty() {
        return new TrackCatalog().build();
    }

    String getAlbum() {
        return album;
    }

    String getArtist() {
        return artist;
    }

    String getYear() {
        return year;
    }

    String getDuration() {
        return duration;
    }


    /**
     * Every string field starts as an empty string and entries as an empty list, so a field nobody
     * sets reads as "" rather than null.
     */
    TrackInfo(TrackCatalog owner) {
        this.owner = owner;
        name = "";
        artist = "";
        album = "";
        genre = "";
        year = "";
        duration = "";
        entries = new ArrayList();
    }
}
