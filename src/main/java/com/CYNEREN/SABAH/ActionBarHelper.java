package com.CYNEREN.SABAH;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: their theme, title, home-as-up and the menu items every screen shares
 * (home and about).
 */
final class ActionBarHelper {
    /**
     * Dialog id every screen gives its about dialog in onCreateDialog.
     */
    private static final int ABOUT_DIALOG = 0;

    /**
     * The theme of the screen as the manifest gives it (its own, else the application's).
     */
    static int getThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0)
                        .getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return context.getApplicationInfo().theme;
    }

    /**
     * The title shown in the bar and in the share text: the screen's title in the launcher's list,
     * else the screen's label, else the app's name.
     */
    static String getTitle(Context context, int themeId) {
        String[] classes = context.getResources().getStringArray(R.array.screen_classes);
        String[] titles = context.getResources().getStringArray(R.array.screen_titles);
        for (int i = 0; i < classes.length && i < titles.length; i++) {
            if (classes[i].equals(context.getClass().getSimpleName())) {
                return titles[i];
            }
        }
        if (context instanceof Activity && ((Activity) context).getTitle() != null) {
            return ((Activity) context).getTitle().toString();
        }
        return context.getString(R.string.app_name);
    }

    static void setupActionBar(ActionBar bar, boolean showHome, boolean homeAsUp) {
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayShowHomeEnabled(showHome);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
        bar.setHomeButtonEnabled(homeAsUp);
    }

    /**
     * Sets the screen's title and the bar's background from the theme.
     */
    static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        bar.setTitle(getTitle(activity, themeId));
        updateTheme(bar, themeId);
    }

    /**
     * Sets the bar's background to the one the theme's action bar style gives (light or dark).
     */
    static void updateTheme(ActionBar bar, int themeId) {
        if (bar == null || themeId == 0) {
            return;
        }
        Context themed = new ContextThemeWrapper(bar.getThemedContext(), themeId);
        TypedArray theme = themed.obtainStyledAttributes(new int[] { R.attr.actionBarStyle });
        int style = theme.getResourceId(0, 0);
        theme.recycle();
        if (style == 0) {
            return;
        }
        TypedArray barStyle = themed.obtainStyledAttributes(style, R.styleable.SherlockActionBar);
        Drawable background = barStyle.getDrawable(R.styleable.SherlockActionBar_background);
        barStyle.recycle();
        if (background != null) {
            bar.setBackgroundDrawable(background);
        }
    }

    /**
     * Home (shown as up) goes back to the list the screen was opened from; about shows the about
     * dialog. Other items are left to the screen.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            activity.finish();
            return true;
        case R.id.about:
            activity.showDialog(ABOUT_DIALOG);
            return true;
        default:
            return false;
        }
    }
}
