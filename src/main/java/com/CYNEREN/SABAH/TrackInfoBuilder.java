/*
 * Fills a single TrackInfo through chained setters that ignore null values, so those fields keep
 * their "" default. build returns that same object rather than a copy, so later setter calls still
 * change an info that was already handed out.
 */
package com.CYNEREN.SABAH;

/**
 * Collects a file's tags into a TrackInfo; a null tag stays "".
 */
final class TrackInfoBuilder {
    /**
     * The byte argument only selects TrackInfo's package-visible constructor, which sets every
     * field to its empty default.
     */
    private final TrackInfo info = new TrackInfo(this, (byte) 0);

    TrackInfoBuilder title(String title) {
        if (title != null) {
            info.title = title;
        }
        return this;
    }

    TrackInfoBuilder artist(String artist) {
        if (artist != null) {
            info.artist = artist;
        }
        return this;
    }

    TrackInfoBuilder album(String album) {
        if (album != null) {
            info.album = album;
        }
        return this;
    }

    TrackInfoBuilder year(String year) {
        if (year != null) {
            info.year = year;
        }
        return this;
    }

    TrackInfoBuilder duration(String duration) {
        if (duration != null) {
            info.duration = duration;
        }
        return this;
    }

    TrackInfoBuilder genre(String genre) {
        if (genre != null) {
            info.genre = genre;
        }
        return this;
    }

    TrackInfo build() {
        return info;
    }
}
