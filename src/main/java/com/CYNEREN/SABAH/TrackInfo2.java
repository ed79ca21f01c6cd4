package com.CYNEREN.SABAH;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo2 {
    final TrackInfoReader owner;
    String title;
    String artist;
    String album;
    String year;
    List entries;

    /**
     * Text fields start as "" and entries as an empty list, so readers need no null checks until
     * something reassigns them.
     */
    private TrackInfo2(TrackInfoReader reader) {
        owner = reader;
        title = "";
        artist = "";
        album = "";
        year = "";
        entries = new ArrayList();
    }

    TrackInfo2(TrackInfoReader reader, byte b) {
        this(reader);
    }
}
