/*
 * Keeps per-track cache entries in creation order, plus the download directory. Each per-URI
 * setter creates the entry if it is absent, while the getters fall back to a shared empty entry
 * without adding one. Only real state changes reach the single listener. The same five fields per
 * entry go to a data stream through writeTo and to a parcel through writeToParcel, and are read
 * back in that order. Names for new copies come from the URI's last path segment, with a number
 * prefix so they don't clash in the directory.
 */
package com.CYNEREN.SABAH;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem per track URI, and the directory the copies are downloaded to.
 * Setters create the entry they name. It travels between AudioCacheService and its loader and
 * saver as a Parcelable, and is stored in a file by writeTo and read back by readFrom. The cache
 * tasks read it from background threads, so access is synchronized.
 */
public class AudioCacheMap implements PlaylistLoader, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Reads the fields in exactly the order writeToParcel writes them; an unknown state name makes
     * valueOf throw IllegalArgumentException.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(final Parcel parcel) {
            final AudioCacheMap map = new AudioCacheMap();
            map.directory = parcel.readString();
            for(int i = parcel.readInt(); i > 0; i--) {
                final CacheItem item = map.item(parcel.readString());
                item.path = parcel.readString();
                item.cached = parcel.readInt() != 0;
                item.state = CacheState.valueOf(parcel.readString());
                item.progress = parcel.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(final int size) {
            return new AudioCacheMap[size];
        }
    };

    /**
     * LinkedHashMap keeps entries in creation order, so files and parcels list them in that order
     * and reading them back rebuilds it.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<>();
    String directory = "";
    private CacheListener listener;

    /**
     * This method is not synchronized itself: it is called from the synchronized methods, or while
     * filling a map that no other thread has yet.
     */
    private CacheItem item(final String uri) {
        CacheItem item = this.items.get(uri);
        if(item == null) {
            item = new CacheItem();
            this.items.put(uri, item);
        }
        return item;
    }

    /**
     * Setting the same state again is silent, so the listener hears only real changes, and it is
     * called while this map's lock is held.
     */
    private void changeState(final String uri, final CacheState state) {
        final CacheItem item = this.item(uri);
        if(item.state != state) {
            item.state = state;
            if(this.listener != null) {
                this.listener.onStatusChanged(uri, state);
            }
        }
    }

    /**
     * Never adds an entry; a missing URI returns the shared empty item, so callers must not write
     * to what they get.
     */
    @Override
    public synchronized CacheItem getItem(final String uri) {
        final CacheItem item = this.items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized String getDirectory() {
        return this.directory;
    }

    @Override
    public synchronized void setListener(final CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(final String uri, final int progress) {
        this.item(uri).progress = progress;
    }

    @Override
    public synchronized void setProgressStatus(final String uri, final int progress, final CacheState state) {
        this.item(uri).progress = progress;
        this.changeState(uri, state);
    }

    @Override
    public synchronized void setStatus(final String uri, final CacheState state) {
        this.changeState(uri, state);
    }

    @Override
    public synchronized void setPath(final String uri, final String path) {
        this.item(uri).path = path;
    }

    @Override
    public synchronized void setCached(final String uri, final boolean cached) {
        this.item(uri).cached = cached;
    }

    @Override
    public synchronized boolean hasItem(final String uri) {
        return this.items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(final String uri) {
        return this.getItem(uri).cached;
    }

    @Override
    public synchronized CacheState getStatus(final String uri) {
        return this.getItem(uri).state;
    }

    @Override
    public synchronized String getCachePath(final String uri) {
        return this.getItem(uri).path;
    }

    /**
     * The last segment of the URI's path, with characters unsafe in a file name replaced.
     */
    @Override
    public String getFileName(final String uri) {
        String name = uri;
        final int query = name.indexOf('?');
        if(query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return name.length() > 0 ? name : "audio";
    }

    /**
     * A path in the directory for the URI's file name that no file holds yet.
     */
    @Override
    public synchronized String createPath(final String uri) {
        // Example: if a.mp3 and 1_a.mp3 exist, the loop settles on 2_a.mp3. Nothing is created or
        // recorded, so two calls before a file appears return the same path.
        final String name = this.getFileName(uri);
        File file = new File(this.directory, name);
        for(int i = 1; file.exists(); i++) {
            file = new File(this.directory, i + "_" + name);
        }
        return file.getPath();
    }

    /**
     * The layout is directory, count, then per entry URI, path, cached flag, state name and
     * progress, which is the order readFrom expects; writeUTF throws for strings over 65535
     * encoded bytes.
     */
    synchronized void writeTo(final DataOutputStream out) throws IOException {
        out.writeUTF(this.directory);
        out.writeInt(this.items.size());
        for(final Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            final CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            out.writeBoolean(item.cached);
            out.writeUTF(item.state.name());
            out.writeInt(item.progress);
        }
    }

    /**
     * A truncated stream throws EOFException and an unknown state name throws
     * IllegalArgumentException; a count of zero or less gives a map with no entries.
     */
    static AudioCacheMap readFrom(final DataInputStream in) throws IOException {
        final AudioCacheMap map = new AudioCacheMap();
        map.directory = in.readUTF();
        for(int i = in.readInt(); i > 0; i--) {
            final CacheItem item = map.item(in.readUTF());
            item.path = in.readUTF();
            item.cached = in.readBoolean();
            item.state = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(final Parcel parcel, final int flags) {
        // Uses the same field order that CREATOR reads, with cached sent as 1 or 0 because it is
        // read back with readInt.
        parcel.writeString(this.directory);
        parcel.writeInt(this.items.size());
        for(final Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            final CacheItem item = entry.getValue();
            parcel.writeString(entry.getKey());
            parcel.writeString(item.path);
            parcel.writeInt(item.cached ? 1 : 0);
            parcel.writeString(item.state.name());
            parcel.writeInt(item.progress);
        }
    }
}
