/*
 * Replaces a view in its parent with a newly inflated layout at the same child index and returns
 * the new view. It returns null when the view, the inflater or the parent is missing.
 */
package com.CYNEREN.SABAH;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class PlayerViews {
    public static View replaceView(View view, int layoutId) {
        if (view == null) {
            return null;
        }

        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return null;
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return null;
        }

        int position = parent.indexOfChild(view);
        parent.removeView(view);

        // With attachToRoot false, addView places the new view at the old index. For a view at
        // index 2 of 4 children, the new view lands at index 2 and the count stays 4.
        View newView = inflater.inflate(layoutId, parent, false);
        parent.addView(newView, position);

        return newView;
    }
}
