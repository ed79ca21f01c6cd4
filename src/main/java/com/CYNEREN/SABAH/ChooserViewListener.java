/*
 * Handles clicks, long presses, list item clicks and popup dismissal for an ActivityChooserView,
 * reading and writing that view's fields directly. A long press on the default button turns on
 * default-selection mode, and a click on the expand button turns it off. That mode decides whether
 * a list click records a choice or launches an intent. Any other view, or any unknown item view
 * type, throws IllegalArgumentException.
 */
package com.CYNEREN.SABAH;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Listener for the events of the activity chooser view.
 */
final class ChooserViewListener implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    final ActivityChooserView chooserView;

    private ChooserViewListener(ActivityChooserView view) {
        chooserView = view;
    }

    ChooserViewListener(ActivityChooserView view, byte unused) {
        this(view);
    }

    // AdapterView#OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int itemViewType = ((ChooserAdapter) parent.getAdapter()).getItemViewType(
                position);
        // View type 1 opens the popup with no item limit (Integer.MAX_VALUE); type 0 is an
        // activity row.
        switch (itemViewType) {
            // "More" item
            case 1:
                chooserView.showPopup(Integer.MAX_VALUE);
                break;
            // Activity item
            case 0:
                chooserView.dismissPopup();
                if (chooserView.selectingDefaultActivity) {
                    // In default-selection mode, position 0 records nothing, and any later
                    // position is passed to recordChoice.
                    if (position > 0) {
                        chooserView.adapter.getDataModel()
                                .recordChoice(position);
                    }
                } else {
                    // When the adapter hides the default activity, list positions sit one behind
                    // data model indexes, so list position 2 launches index 3.
                    if (!chooserView.adapter.isIncludeDefault()) {
                        position++;
                    }
                    Intent chooseIntent = chooserView.adapter.getDataModel()
                            .createLaunchIntent(position);
                    // A null intent is skipped, so no activity starts.
                    if (chooseIntent != null) {
                        chooserView.context.startActivity(chooseIntent);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    // View.OnLongClickListener#OnLongClickListener
    @Override
    public boolean onLongClick(View view) {
        if (view == chooserView.defaultActivityButton) {
            // With an empty adapter the long press is still consumed (true is returned), but no
            // popup opens.
            if (chooserView.adapter.getCount() > 0) {
                chooserView.selectingDefaultActivity = true;
                chooserView.showPopup(chooserView.initialActivityCount);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return true;
    }

    // OnClickListener#onClick
    @Override
    public void onClick(View view) {
        if (view == chooserView.defaultActivityButton) {
            chooserView.dismissPopup();
            ResolveInfo defaultActivity = chooserView.adapter.getDefaultActivity();
            // The default activity's index in the data model picks which intent is built.
            final int historySize = chooserView.adapter.getDataModel().indexOf(defaultActivity);
            Intent chooseIntent = chooserView.adapter.getDataModel().createLaunchIntent(historySize);
            if (chooseIntent != null) {
                chooserView.context.startActivity(chooseIntent);
            }
        } else if (view == chooserView.expandButton) {
            chooserView.selectingDefaultActivity = false;
            chooserView.showPopup(chooserView.initialActivityCount);
        } else {
            throw new IllegalArgumentException();
        }
    }

    // PopUpWindow.OnDismissListener#onDismiss
    @Override
    public void onDismiss() {
        // The outside dismiss listener runs first, then the provider is told its sub UI is hidden.
        if (chooserView.onDismissListener != null) {
            chooserView.onDismissListener.onDismiss();
        }
        if (chooserView.provider != null) {
            chooserView.provider.subUiVisibilityChanged(false);
        }
    }
}
