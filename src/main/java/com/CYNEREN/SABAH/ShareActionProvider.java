/*
 * Each method gets the list of apps through ItemModel.getInstance(context, historyFileName), so
 * whichever file name is set when a call runs decides the model it uses. setShareIntent hands the
 * intent to that model. onCreateActionView wraps the model in an ActivityChooserView, and
 * onPrepareSubMenu rebuilds the overflow menu from it each time the menu opens. A menu item's id
 * is the app's index in the model, and the click listener turns that index back into a launch
 * intent.
 */
package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The action bar's share item: lists the apps that take the share intent, most used first, and
 * records each choice in a history file so the order follows the user's habits.
 */
public class ShareActionProvider extends ActionProvider {
    /**
     * Apps listed before the "see all" entry.
     */
    private static final int INITIAL_ACTIVITY_COUNT = 4;

    private final Context context;
    /**
     * Call setShareHistoryFileName before setShareIntent and before the view or menu is built;
     * otherwise those calls use the model of the old name.
     */
    private String historyFileName = "share_history.xml";
    private final MenuItem.OnMenuItemClickListener menuItemListener =
            new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The item id is the model index that addActivities gave it. A null intent
                    // starts nothing, and returning true marks the click as handled either way.
                    Intent intent = ItemModel.getInstance(context, historyFileName)
                            .createLaunchIntent(item.getItemId());
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                    return true;
                }
            };

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets the file, in the app's private files, that keeps the share choices.
     */
    public void setShareHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
    }

    /**
     * Sets the intent to share; the apps that take it are listed.
     */
    public void setShareIntent(Intent shareIntent) {
        ItemModel.getInstance(context, historyFileName).setIntent(shareIntent);
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        view.setActivityChooserModel(ItemModel.getInstance(context, historyFileName));
        TypedValue value = new TypedValue();
        // Without this theme attribute the view keeps its default overflow icon.
        if (context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true)) {
            view.setExpandActivityOverflowButtonDrawable(context.getResources().getDrawable(value.resourceId));
        }
        view.provider = this;
        return view;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared on every call so that entries do not pile up each time the menu opens.
        subMenu.clear();
        ItemModel model = ItemModel.getInstance(context, historyFileName);
        PackageManager pm = context.getPackageManager();
        int count = model.getCount();
        // With 6 apps, for example, items 0 to 3 go straight into the menu. A "see all" submenu
        // with id and order 4 then lists all 6 again, starting from index 0.
        int shown = Math.min(count, INITIAL_ACTIVITY_COUNT);
        addActivities(subMenu, model, pm, shown);
        if (shown < count) {
            SubMenu all = subMenu.addSubMenu(Menu.NONE, shown, shown,
                    context.getString(R.string.activity_chooser_view_see_all));
            addActivities(all, model, pm, count);
        }
    }

    private void addActivities(SubMenu menu, ItemModel model, PackageManager pm, int count) {
        for (int i = 0; i < count; i++) {
            ResolveInfo info = model.getResolveInfo(i);
            menu.add(0, i, i, info.loadLabel(pm)).setIcon(info.loadIcon(pm))
                    .setOnMenuItemClickListener(menuItemListener);
        }
    }
}
