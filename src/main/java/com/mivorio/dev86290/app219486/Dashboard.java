/*
 * Reads two parallel string arrays from resources: titles for the rows, and class names to launch,
 * matched by position. Each row's icon is requested from a DrawableLoader with an
 * ImageViewDrawableTarget for that row. The loader's icons are recycled when the screen is
 * destroyed.
 */
package com.mivorio.dev86290.app219486;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: lists the app's screens by title with their icons, and starts the one tapped.
 */
public class Dashboard extends SherlockListActivity {
    private DrawableLoader iconLoader;
    private String[] classNames;
    private String[] titles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        // Both arrays must have the same length and order, because a click uses one position to
        // index both.
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        titles = getResources().getStringArray(R.array.activity_000_titles);
        iconLoader = new DrawableLoader(new LruDrawableCache(this), this);
        setListAdapter(new ArrayAdapter<String>(this, R.layout.dashboard_item, R.id.title, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ImageView icon = (ImageView) row.findViewById(R.id.icon);
                // The tag ties the row to this position, so a recycled row ignores an older icon.
                icon.setTag(position);
                // Whatever load returns is shown at once. The target gets the same position as the
                // tag set above.
                icon.setImageDrawable(iconLoader.load(position, new ImageViewDrawableTarget(icon, position)));
                return row;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The class name and title at the tapped position go to ActivityLauncher together.
        ActivityLauncher.launch(this, classNames[position], titles[position]);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the loader is still held by this activity.
        iconLoader.recycleIcons();
        super.onDestroy();
    }
}
