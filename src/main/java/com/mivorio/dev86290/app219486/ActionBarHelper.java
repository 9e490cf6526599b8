/*
 * Builds the parts of the action bar that every screen shares, keyed on a screen's index in the
 * start screen's class array. loadTheme finds that index. applyTheme and updateTheme turn it into
 * a title for the activity and its bar. onOptionsItemSelected uses getUpTarget, which also rests
 * on loadTheme, to decide where the home item leads.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar parts every screen shares. A screen's theme is its index in the start screen's
 * arrays (activity_000_classes, _titles, _icons); -1 means the screen is not listed there.
 */
public final class ActionBarHelper {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ActionBarHelper() {
    }

    public static int loadTheme(Activity activity) {
        // Passes the fully qualified class name, which is the form the overload compares against
        // package-prefixed entries.
        return loadTheme(activity, activity.getClass().getName());
    }

    /**
     * The array holds class names relative to the app package, so "Foo" matches
     * "<package>.Foo".
     */
    public static int loadTheme(Context context, String className) {
        // Linear scan where the first match wins, so a name listed twice resolves to its lower
        // index. For example, with entries {"Intro", "Episodes"} in package p, "p.Episodes" gives
        // 1 and "p.Other" gives -1.
        String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
        for (int i = 0; i < classNames.length; i++) {
            if (className.equals(context.getPackageName() + "." + classNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The home button is enabled before the up indicator is set, so showing up keeps it enabled.
     */
    public static void setDisplayOptions(ActionBar actionBar, boolean homeButtonEnabled, boolean homeAsUp) {
        actionBar.setHomeButtonEnabled(homeButtonEnabled);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void applyTheme(Activity activity, ActionBar actionBar, int theme) {
        // Both the activity title and the bar title are set, from the same index, so they always
        // agree.
        activity.setTitle(getTitle(activity, theme));
        updateTheme(actionBar, theme);
    }

    public static void updateTheme(ActionBar actionBar, int theme) {
        if (actionBar != null) {
            // A null bar is skipped, so a screen without an action bar can still call this.
            actionBar.setTitle(getTitle(actionBar.getThemedContext(), theme));
        }
    }

    public static String getTitle(Context context, int theme) {
        // Any negative index gives the app name. A non-negative index must be below the titles
        // array's length, which is expected to line up entry for entry with the classes array.
        if (theme < 0) {
            return context.getString(R.string.app_name);
        }
        return context.getResources().getStringArray(R.array.activity_000_titles)[theme];
    }

    public static void addCommonItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /**
     * Home goes up to the start screen, clearing the screens above it; a screen the start does not
     * list goes back to the one it came from. Preferences shows dialog 0.
     */
    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            Class<?> upTarget = getUpTarget(activity);
            if (upTarget != null) {
                Intent intent = new Intent(activity, upTarget);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
            // finish runs on both paths, so the current screen never stays under the screen it
            // moved to.
            activity.finish();
            return true;
        case R.id.preferences:
            // The activity's own dialog code must handle id 0.
            activity.showDialog(0);
            return true;
        default:
            // False leaves other items to the caller and the framework.
            return false;
        }
    }

    public static Class<?> getUpTarget(Activity activity) {
        // The start screen itself is not in its own list, so it gets null.
        return loadTheme(activity) >= 0 ? Dashboard.class : null;
    }
}
