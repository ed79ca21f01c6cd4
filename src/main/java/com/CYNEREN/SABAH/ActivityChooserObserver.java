/*
 * Forwards change and invalidation events from an observed data set to view.adapter, so the
 * chooser's list redraws or resets when its data does.
 */
package com.CYNEREN.SABAH;

import android.database.DataSetObserver;

final class ActivityChooserObserver extends DataSetObserver {
    ActivityChooserObserver(ActivityChooserView view){
        
        this.view = view;
    }

    final ActivityChooserView view;

    public final void onChanged() {
        super.onChanged();
        view.adapter.notifyDataSetChanged();
    }

    public final void onInvalidated() {
        super.onInvalidated();
        view.adapter.notifyDataSetInvalidated();
    }
}
