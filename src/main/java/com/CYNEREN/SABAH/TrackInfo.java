/*
 * Holds a file's tags in package-visible fields, each starting as an empty string and the entry
 * list as an empty ArrayList; the static EMPTY instance is built once, when the class loads.
 */
package com.CYNEREN.SABAH;

import java.util.ArrayList;
import java.util.List;

/**
 * A file's tags, made by TrackInfoBuilder.
 */
final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

    final TrackInfoBuilder owner;
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;
    List entries;

    private TrackInfo(TrackInfoBuilder reader) {
        owner = reader;
        title = "";
        artist = "";
        album = "";
        year = "";
        duration = "";
        genre = "";
        entries = new ArrayList();
    }

    TrackInfo(TrackInfoBuilder reader, byte b) {
        this(reader);
    }

    /**
     * The one info that stands for "no tags read".
     */
    static TrackInfo empty() {
        // Each call returns the same instance, so a caller can tell "no tags read" apart by
        // identity.
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getGenre() {
        return genre;
    }
}
