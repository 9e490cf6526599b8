/*
 * Shows the podcast settings from an XML preference resource. It also offers a static reader for
 * the chosen play mode from the default shared preferences, so other screens need no instance of
 * this activity.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast screens' preferences: the play mode list and the analytics checkbox. The podcast
 * screens read the play mode again on every start.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    static final String PREF_PLAY_MODE = "play_mode";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
        // findPreference finds the analytics key only after addPreferencesFromResource has loaded
        // the XML, so these two lines must stay in this order.
        findPreference(Analytics.PREF_ANALYTICS_ENABLED).setOnPreferenceChangeListener(new AnalyticsPrefListener());
    }

    /**
     * The list's values are PlayMode names; STREAM until one is chosen.
     */
    public static PlayMode getPlayMode(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PLAY_MODE, PlayMode.STREAM.name());
        // valueOf throws IllegalArgumentException if the stored string is not a PlayMode name.
        return PlayMode.valueOf(name);
    }
}
