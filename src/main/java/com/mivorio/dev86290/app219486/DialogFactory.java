/*
 * createDialog builds the dialog from its layout, and prepareDialog wires its button.
 * prepareDialog must run after createDialog, because it finds the button in the content view that
 * createDialog set.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Dialog 0 (DIALOG_PREFERENCES_ID): a plain dialog whose button opens the preferences screen.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static Dialog createDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.preferences_dialog_title);
        dialog.setContentView(R.layout.preferences_dialog);
        return dialog;
    }

    public static void prepareDialog(final Dialog dialog) {
        // Throws NullPointerException if the layout has no open_preferences view.
        dialog.findViewById(R.id.open_preferences).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the preferences screen starts, so it is not showing when the
                // user comes back.
                dialog.dismiss();
                Context context = dialog.getContext();
                context.startActivity(new Intent(context, PodcastPreferences.class));
            }
        });
    }
}
