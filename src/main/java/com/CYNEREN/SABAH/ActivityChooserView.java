/*
 * Ties an ItemModel, through ChooserAdapter, to two buttons and a list popup that is built lazily.
 * One ChooserViewListener takes both buttons' clicks, the default button's long click, and the
 * popup's item clicks and dismissal. A model must be set with setActivityChooserModel before
 * showPopup, which throws without one, and before updateAppearance, which reads the model's
 * history. While attached, the view observes the model through dataSetObserver. showPopup adds a
 * global layout listener, and dismissPopup and detach remove it.
 */
package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's view in the action bar: a button that sends straight to the most used app and
 * a button that opens a popup list of the apps that take the share intent, ordered by ItemModel.
 */
final class ActivityChooserView extends FrameLayout {
    /**
     * View.setActivated exists from API 11 on.
     */
    static final boolean supportsActivated = Build.VERSION.SDK_INT >= 11;

    final Context context;
    final ChooserAdapter adapter;
    private final ChooserViewListener listener;
    final View defaultActivityButton;
    private final ImageView defaultActivityImage;
    final View expandButton;
    private final ImageView expandImage;
    /**
     * Registered on the data model while this view is attached; redraws the list.
     */
    final DataSetObserver dataSetObserver = new ActivityChooserObserver(this);
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ActivityChooserLayoutListener(this);
    /**
     * Created on first use by getListPopupWindow; until then it is null, which isShowingPopup
     * counts as not showing.
     */
    private IcsListPopupWindow listPopupWindow;
    PopupWindow.OnDismissListener onDismissListener;
    ActionProvider provider;
    boolean selectingDefaultActivity;
    /**
     * The count showPopup is given when setActivityChooserModel reopens an open popup for a new
     * model.
     */
    int initialActivityCount = 4;
    /**
     * Keeps repeated attach or detach calls from registering or unregistering dataSetObserver
     * twice.
     */
    private boolean attached;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        listener = new ChooserViewListener(this, (byte) 0);
        defaultActivityButton = findViewById(R.id.abs__default_activity_button);
        defaultActivityButton.setOnClickListener(listener);
        defaultActivityButton.setOnLongClickListener(listener);
        defaultActivityImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
        expandButton = findViewById(R.id.abs__expand_activities_button);
        expandButton.setOnClickListener(listener);
        expandImage = (ImageView) expandButton.findViewById(R.id.abs__image);
        adapter = new ChooserAdapter(this, (byte) 0);
        adapter.registerDataSetObserver(new ChooserDataObserver(this));
    }

    void setActivityChooserModel(ItemModel model) {
        adapter.setDataModel(model);
        // An open popup is dismissed and shown again so its rows and width follow the new model; a
        // closed popup stays closed.
        if (isShowingPopup()) {
            dismissPopup();
            showPopup(initialActivityCount);
        }
    }

    void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        expandImage.setImageDrawable(drawable);
    }

    /**
     * Shows at most maxActivityCount apps, with a "see all" row when there are more. The default
     * app, shown on its own button, is left out of the list unless it is being chosen anew.
     */
    void showPopup(int maxActivityCount) {
        if (adapter.getDataModel() == null) {
            throw new IllegalStateException("No data model. Did you call #setDataModel?");
        }
        // Added on every call; removal happens in dismissPopup and onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        final boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
        final int activityCount = adapter.getActivityCount();
        final int offset = defaultShown ? 1 : 0;
        // With maxActivityCount 4 and the default button visible, offset is 1. Six apps exceed 5,
        // so the footer shows and 3 apps are listed, leaving one row for the footer. Five apps
        // fit, so there is no footer and the max is 4. Integer.MAX_VALUE lists every app with no
        // footer.
        if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + offset) {
            adapter.setShowFooter(true);
            adapter.setMaxCount(maxActivityCount - 1);
        } else {
            adapter.setShowFooter(false);
            adapter.setMaxCount(maxActivityCount);
        }
        IcsListPopupWindow popup = getListPopupWindow();
        // Footer and max count above change even for an open popup; flags, width and show run only
        // when it is closed.
        if (!popup.isShowing()) {
            if (selectingDefaultActivity || !defaultShown) {
                adapter.setDefaultFlags(true, defaultShown);
            } else {
                adapter.setDefaultFlags(false, false);
            }
            popup.setContentWidth(adapter.measureContentWidth());
            popup.show();
            // When a provider is set, it is told that its sub-UI became visible.
            if (provider != null) {
                provider.subUiVisibilityChanged(true);
            }
        }
    }

    void dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            ViewTreeObserver observer = getViewTreeObserver();
            // Removing from a dead ViewTreeObserver throws, so the listener is removed only from a
            // live one.
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }

    boolean isShowingPopup() {
        return listPopupWindow != null && listPopupWindow.isShowing();
    }

    IcsListPopupWindow getListPopupWindow() {
        if (listPopupWindow == null) {
            listPopupWindow = new IcsListPopupWindow(getContext());
            listPopupWindow.setAdapter(adapter);
            listPopupWindow.setAnchorView(this);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(listener);
            listPopupWindow.setOnDismissListener(listener);
        }
        return listPopupWindow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ItemModel model = adapter.getDataModel();
        if (model != null && !attached) {
            model.registerObserver(dataSetObserver);
        }
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ItemModel model = adapter.getDataModel();
        if (model != null && attached) {
            model.unregisterObserver(dataSetObserver);
        }
        // Detach also drops the layout listener and the popup, so neither stays tied to a detached
        // view.
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
        dismissPopup();
        attached = false;
    }

    /**
     * The expand button works only with apps to list; the default button shows the most used app
     * once a choice has been recorded.
     */
    void updateAppearance() {
        // Disabled when the adapter reports no rows, so an empty list cannot be opened.
        expandButton.setEnabled(adapter.getCount() > 0);
        ItemModel model = adapter.getDataModel();
        boolean hasHistory;
        synchronized (model.listLock) {
            hasHistory = !model.history.isEmpty();
        }
        ResolveInfo defaultActivity = adapter.getDefaultActivity();
        // The default button needs both a recorded history and a default activity; otherwise it is
        // GONE and takes no space.
        if (hasHistory && defaultActivity != null) {
            defaultActivityButton.setVisibility(VISIBLE);
            defaultActivityImage.setImageDrawable(defaultActivity.loadIcon(context.getPackageManager()));
        } else {
            defaultActivityButton.setVisibility(GONE);
        }
    }
}
