package com.CYNEREN.SABAH;

/**
 * One queued icon load: an array position and the callback to deliver to. A null callback makes
 * delivery a no-op.
 */
final class LoadRequest {
    /**
     * The position used to identify the requested Drawable.
     */
    public int position;
    /**
     * Callback used to deliver the resulting Drawable.
     */
    public DrawableCallback callback;

    final IconLoader loader;

    /**
     * Construct a new instance.
     */
    private LoadRequest(IconLoader tl) {
        this.loader = tl;
    }

    /**
     * The byte argument is ignored.
     */
    LoadRequest(IconLoader tl, byte b) {
        this(tl);
    }
}
