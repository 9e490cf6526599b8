/*
 * A compound view that inflates the default and expand buttons and drives a list popup through a
 * ChooserAdapter that wraps a ChooserModel. While the view is attached, model changes reach it
 * through modelDataSetObserver, and adapter changes go to a ChooserAdapterObserver.
 * updateAppearance brings the buttons in line with the adapter. One ChooserClickListener handles
 * clicks, long clicks, row clicks and dismissal. A global layout listener is added each time the
 * popup is shown and removed on dismissal or detach.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action's view: a button that starts the default activity (shown once something has
 * been chosen) and a button that opens the list of the other activities taking the intent. A long
 * click on the default button opens the whole list to pick a new default.
 */
final class ActivityChooserView extends FrameLayout {
    /**
     * Worked out once, when the class loads: true from API level 11 up.
     */
    static final boolean supportsActivatedState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    final Context context;
    final ChooserAdapter adapter;
    /**
     * Each helper is given this view so it can reach the view's package-private members.
     */
    final DataSetObserver modelDataSetObserver = new ChooserDataObserver(this);
    private final ChooserClickListener callbacks = new ChooserClickListener(this);
    private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
    final View defaultActivityButton;
    final View expandActivityButton;
    private final ImageView defaultActivityButtonImage;
    final ImageView expandActivityButtonImage;
    private IcsListPopupWindow listPopupWindow;
    PopupWindow.OnDismissListener onDismissListener;
    ActionProvider actionProvider;
    /**
     * When true, showPopup lists the default activity even though it has its own button.
     */
    boolean isSelectingDefaultActivity;
    int initialActivityCount = 4;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        this.defaultActivityButton = findViewById(R.id.abs__default_activity_button);
        // The same listener object receives both plain and long clicks, and it tells the two
        // buttons apart.
        this.defaultActivityButton.setOnClickListener(this.callbacks);
        this.defaultActivityButton.setOnLongClickListener(this.callbacks);
        this.defaultActivityButtonImage = (ImageView) this.defaultActivityButton.findViewById(R.id.abs__image);
        this.expandActivityButton = findViewById(R.id.abs__expand_activities_button);
        this.expandActivityButton.setOnClickListener(this.callbacks);
        this.expandActivityButtonImage = (ImageView) this.expandActivityButton.findViewById(R.id.abs__image);
        this.adapter = new ChooserAdapter(this);
        this.adapter.registerDataSetObserver(new ChooserAdapterObserver(this));
    }

    final void setDataModel(ChooserModel model) {
        this.adapter.setDataModel(model);
    }

    /**
     * Shows at most maxActivityCount rows; when more activities are there, the last row is "see
     * all". The default activity is listed only while picking a new default or while it has no
     * button of its own.
     */
    final void showPopup(int maxActivityCount) {
        // Added on every call, even when the popup is already open; dismissPopup and
        // onDetachedFromWindow remove it.
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        boolean defaultShown = this.defaultActivityButton.getVisibility() == View.VISIBLE;
        // Integer.MAX_VALUE means no limit and skips the sum, which would otherwise overflow.
        // Example: a limit of 4 with the default button shown and 6 activities gives 6 > 5, so
        // there are 3 rows plus "see all". With 5 activities, 5 > 5 is false, and all 4
        // non-default rows fit.
        if (maxActivityCount != Integer.MAX_VALUE && this.adapter.getActivityCount() > maxActivityCount + (defaultShown ? 1 : 0)) {
            this.adapter.setShowMore(true);
            // One row is given up for the "see all" row.
            this.adapter.setMaxActivityCount(maxActivityCount - 1);
        } else {
            this.adapter.setShowMore(false);
            this.adapter.setMaxActivityCount(maxActivityCount);
        }
        IcsListPopupWindow popup = getListPopupWindow();
        // An open popup keeps its default-row choice and width; only the row limits above are
        // updated.
        if (!popup.isShowing()) {
            if (this.isSelectingDefaultActivity || !defaultShown) {
                // The second argument tells the adapter whether the default button is currently
                // visible.
                this.adapter.setShowDefaultActivity(true, defaultShown);
            } else {
                this.adapter.setShowDefaultActivity(false, false);
            }
            // Measured after the default-row choice, so the width fits the rows actually listed.
            popup.setContentWidth(this.adapter.measureContentWidth());
            popup.show();
            if (this.actionProvider != null) {
                // Tells the action provider that its sub-UI is now visible.
                this.actionProvider.subUiVisibilityChanged(true);
            }
        }
    }

    final void dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            // Removed only when the popup was showing; onDetachedFromWindow removes it
            // unconditionally.
            getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
        }
    }

    final boolean isShowingPopup() {
        return getListPopupWindow().isShowing();
    }

    final IcsListPopupWindow getListPopupWindow() {
        // Built lazily and then reused, so even isShowingPopup creates the window on its first
        // call.
        if (this.listPopupWindow == null) {
            this.listPopupWindow = new IcsListPopupWindow(getContext());
            this.listPopupWindow.setAdapter(this.adapter);
            this.listPopupWindow.setAnchorView(this);
            this.listPopupWindow.setModal(true);
            this.listPopupWindow.setOnItemClickListener(this.callbacks);
            this.listPopupWindow.setOnDismissListener(this.callbacks);
        }
        return this.listPopupWindow;
    }

    /**
     * The expand button works while there are rows to list; the default button shows the
     * default activity's icon once the history holds a choice.
     */
    final void updateAppearance() {
        // With no rows to list, the expand button is disabled.
        this.expandActivityButton.setEnabled(this.adapter.getCount() > 0);
        ResolveInfo info = this.adapter.getDefaultActivity();
        // Both a default activity and a recorded history are needed; a default with no history
        // keeps the button hidden.
        if (info != null && this.adapter.getDataModel().hasHistory()) {
            this.defaultActivityButton.setVisibility(View.VISIBLE);
            this.defaultActivityButtonImage.setImageDrawable(info.loadIcon(this.context.getPackageManager()));
        } else {
            this.defaultActivityButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ChooserModel model = this.adapter.getDataModel();
        // With no model yet, no observer is registered.
        if (model != null) {
            model.registerObserver(this.modelDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChooserModel model = this.adapter.getDataModel();
        if (model != null) {
            try {
                // An observer that was never registered makes unregisterObserver throw
                // IllegalStateException. It is swallowed so that detaching cannot fail.
                model.unregisterObserver(this.modelDataSetObserver);
            } catch (IllegalStateException e) {
            }
        }
        // Removed even if no popup is showing, because dismissPopup only removes the listener when
        // it dismisses something.
        getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
        dismissPopup();
    }
}
