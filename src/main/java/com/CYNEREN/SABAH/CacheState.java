package com.CYNEREN.SABAH;

/**
 * State of one entry of the audio cache: its download (QUEUED to DOWNLOADED, CANCELLED, ERROR,
 * READY once the copy is there or reset) and the play state the screens' cache tasks mark on it.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
