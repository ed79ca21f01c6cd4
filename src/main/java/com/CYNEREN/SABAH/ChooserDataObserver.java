/*
 * Forwards data-set change notifications to the ActivityChooserView, calling updateAppearance
 * after the base onChanged has run.
 */
package com.CYNEREN.SABAH;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataObserver(ActivityChooserView view) {
        this.chooserView = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.chooserView.updateAppearance();
    }
}
