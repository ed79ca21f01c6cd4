package com.CYNEREN.SABAH;

import android.view.ViewTreeObserver;

/**
 * Shows or dismisses the chooser's popup after layout changes, depending on
 * whether the chooser view is shown.
 */
final class ActivityChooserLayoutListener implements 
        ViewTreeObserver.OnGlobalLayoutListener {

    final ActivityChooserView chooser;
    
    ActivityChooserLayoutListener(ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    // This gets called after the device layout changes
    @Override
    public final void onGlobalLayout() {
        // Nothing happens unless the popup is already up.
        if (chooser.isShowingPopup()) {
            if (!chooser.isShown()) {
                // The chooser is no longer shown, so its popup is dismissed.
                chooser.getListPopupWindow().dismiss();
            } else {
                // show() on a ListPopupWindow that is already showing updates its position for the
                // new layout. The provider is then told its sub-UI is visible.
                chooser.getListPopupWindow().show();
                if (chooser.provider != null) {
                    chooser.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
