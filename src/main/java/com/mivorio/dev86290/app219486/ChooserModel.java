/*
 * Keeps the activities that match the current intent sorted by how often each was picked, and
 * stores the pick counts as an XML properties file. setIntent must come first, since the choose
 * and default calls index into the list and copy the intent. Every list change ends in sort, which
 * notifies observers. Every recorded choice rewrites the whole file and re-sorts.
 */
package com.mivorio.dev86290.app219486;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * The activities that take an intent, most often chosen first; the first is the default. Each
 * choice is counted in a history file in the app's files dir, so the order survives restarts.
 * Observers hear of every change of the list or its order.
 */
final class ChooserModel extends DataSetObservable {
    private final Context context;
    private final String historyFileName;
    /** Flattened component name to the number of times it was chosen. */
    private final Properties history = new Properties();
    private final List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
    /**
     * Null until setIntent; the activity list is empty until then too.
     */
    private Intent intent;

    ChooserModel(Context context, String historyFileName) {
        this.context = context;
        this.historyFileName = historyFileName;
        // A missing or unreadable file leaves the history empty, so every activity counts as
        // chosen zero times.
        try (InputStream in = context.openFileInput(historyFileName)) {
            this.history.loadFromXML(in);
        } catch (IOException e) {
            // No history yet.
        }
    }

    final void setIntent(Intent intent) {
        this.intent = intent;
        // Cleared before the query, so a null intent leaves an empty list and no default.
        this.activities.clear();
        if (intent != null) {
            this.activities.addAll(this.context.getPackageManager().queryIntentActivities(intent, 0));
        }
        sort();
    }

    /**
     * Keys are the package/class form that flattenToString gives; the file holds the same form.
     */
    private static String key(ResolveInfo info) {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToString();
    }

    private int timesChosen(ResolveInfo info) {
        // An absent key counts as 0; a stored value that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(this.history.getProperty(key(info), "0"));
    }

    /**
     * Stable, so activities chosen equally often keep the package manager's order.
     */
    private void sort() {
        Collections.sort(this.activities, new Comparator<ResolveInfo>() {
            public int compare(ResolveInfo a, ResolveInfo b) {
                // Descending order: counts a=3 and b=5 give 2, so b sorts first.
                return timesChosen(b) - timesChosen(a);
            }
        });
        notifyChanged();
    }

    private void record(ResolveInfo info, int times) {
        this.history.setProperty(key(info), String.valueOf(times));
        // The file is rewritten whole from the in-memory map. A write failure is only logged, and
        // the new count still holds for this run.
        try (OutputStream out = this.context.openFileOutput(this.historyFileName, Context.MODE_PRIVATE)) {
            this.history.storeToXML(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Re-sorting right after each record moves the chosen activity up as soon as its count
        // passes another's.
        sort();
    }

    final int getActivityCount() {
        return this.activities.size();
    }

    final ResolveInfo getActivity(int index) {
        return this.activities.get(index);
    }

    final int getActivityIndex(ResolveInfo info) {
        // -1 when the info is not in the list.
        return this.activities.indexOf(info);
    }

    final ResolveInfo getDefaultActivity() {
        // Null when nothing matches the intent.
        return this.activities.isEmpty() ? null : this.activities.get(0);
    }

    final boolean hasHistory() {
        return !this.history.isEmpty();
    }

    /**
     * Counts the choice and returns the intent aimed at the chosen activity.
     */
    final Intent chooseActivity(int index) {
        ResolveInfo info = this.activities.get(index);
        // A copy, so the component set below never changes the model's own intent.
        Intent chosen = new Intent(this.intent);
        chosen.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        record(info, timesChosen(info) + 1);
        return chosen;
    }

    /**
     * Makes the activity the default by counting it once more than the current default.
     */
    final void setDefaultActivity(int index) {
        // If the current default was chosen 4 times, this activity is stored as 5 and sorts first,
        // whatever its own count was.
        record(this.activities.get(index), timesChosen(this.activities.get(0)) + 1);
    }
}
