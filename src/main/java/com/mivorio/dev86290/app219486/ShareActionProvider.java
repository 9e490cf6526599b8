/*
 * Builds the share button's view on demand from a ChooserModel that pairs the share intent with a
 * history file. setShareHistoryFileName replaces the model with a new one built from the context
 * and file name alone, so setShareIntent has to be called after it. Views already created keep the
 * model they were given.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action: an ActivityChooserView over the activities that take the share intent,
 * ordered by the choices counted in the history file.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private ChooserModel model;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
        // This default history file applies until setShareHistoryFileName is called.
        this.model = new ChooserModel(context, "share_history.xml");
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(this.context);
        view.setDataModel(this.model);
        view.actionProvider = this;
        TypedValue value = new TypedValue();
        if (!this.context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true)) {
            // On the native action bar path Theme.Sherlock leaves ActionBarSherlock's attribute unset.
            this.context.getTheme().resolveAttribute(android.R.attr.actionModeShareDrawable, value, true);
        }
        view.expandActivityButtonImage.setImageResource(value.resourceId);
        return view;
    }

    /**
     * Sets the history file (in the app's files dir); call it before the share intent.
     */
    public final void setShareHistoryFileName(String historyFileName) {
        this.model = new ChooserModel(this.context, historyFileName);
    }

    /**
     * Sets the intent whose activities are offered.
     */
    public final void setShareIntent(Intent shareIntent) {
        this.model.setIntent(shareIntent);
    }
}
